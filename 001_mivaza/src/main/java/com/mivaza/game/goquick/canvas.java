package com.mivaza.game.goquick;

import javax.microedition.lcdui.Canvas;

// 画面类
public abstract class canvas extends Canvas {

    /**
     * 全局Midlet指针
     */
    protected static goQuick midLet;
       
}

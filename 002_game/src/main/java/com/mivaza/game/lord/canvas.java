/*
 * Abstract base for the game's screens; every subclass shares one static MIDlet reference, which
 * starts out null.
 */
package com.mivaza.game.lord;

import javax.microedition.lcdui.Canvas;

public abstract class canvas extends Canvas {

	protected static lord midLet = null; // MIDlet模块

	public canvas() {
		super();
	}
}

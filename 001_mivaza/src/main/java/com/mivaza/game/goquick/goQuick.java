/*
 * Starts the goquick MIDlet and receives the IHall callbacks: screens call it to show alerts,
 * switch displayables, start a game or quit. The constructor stores the static Display and sets a
 * four-seat table before building the menu, which startApp shows. startGame releases the hall's
 * resources and shows a new gameCanvas. showSystemError shows an error alert and then exits
 * through gameExit.
 */
package com.mivaza.game.goquick;

import com.mivaza.game.hall.HallData;
import com.mivaza.game.hall.IHall;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The goquick MIDlet: its menu, then the hall, then the game.
 */
public class goQuick extends MIDlet implements IHall {
	/**
	 * Static, and screens reach it through canvas.midLet.display.
	 */
	public static Display display;

	// 主菜单
	private menuCanvas menuCanvas = null;

	public goQuick() {
		display = Display.getDisplay(this);
		// 四人一桌：大厅的座位表
		HallData.tablePlayer = new byte[]{1, 1, 1, 1};
		menuCanvas = new menuCanvas(this);
	}

	public void startApp() {
		display.setCurrent(menuCanvas);
	}

	public void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		display.setCurrent((Displayable) null);
	}

	/**
	 * 弹出一个警示框，timeout 大于0时按该时间自动关闭。
	 */
	public void getAlert(String title, String message, int timeout) {
		Alert alert = new Alert(title, message, null, AlertType.WARNING);
		// A timeout of zero or less keeps the alert's default timeout.
		if (timeout > 0)
			alert.setTimeout(timeout);
		display.setCurrent(alert);
	}

	/**
	 * 返回菜单
	 */
	public void hallBack() {
		display.setCurrent(menuCanvas);
	}

	public void setCurrentDisplay(Displayable nextDisplayable) {
		display.setCurrent(nextDisplayable);
	}

	//游戏已经开始。
	public void startGame() {
		HallData.getInstance().releaseHallCanvasResources();
		display.setCurrent(new gameCanvas());
	}

	// 显示系统错误,两秒后退出
	public void showSystemError(String err) {
		Alert alert = new Alert("致命的错误", err, null, AlertType.ERROR);
		display.setCurrent(alert);
		// The sleep runs on the calling thread, which is held for two seconds before the exit.
		try {
			Thread.sleep(2000);
		} catch (Exception ex) {
		}
		gameExit();
	}

	// 退出系统
	public void gameExit() {
		// notifyDestroyed does not call destroyApp, so destroyApp is called first here to clear
		// the display.
		destroyApp(false);
		notifyDestroyed();
	}
}

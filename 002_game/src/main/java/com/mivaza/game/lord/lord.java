/*
 * MIDlet entry point: the constructor takes the Display and builds the hall menu with an exit
 * command, and startApp shows that menu. It also serves the hall's IHall callbacks for alerts,
 * returning to the menu and swapping screens. Starting a game releases the hall's canvas resources
 * before showing a new game canvas. The error paths show an alert, sleep on the calling thread and
 * then destroy the MIDlet.
 */
package com.mivaza.game.lord;

import com.mivaza.game.hall.HallData;
import com.mivaza.game.hall.IHall;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class lord
	extends MIDlet
	implements CommandListener, IHall {
	/**
	 * Static, so screens reach it as midLet.display.
	 */
	public static Display display;

	// 退出
	private Command CMD_EXIT;

	// 主菜单，游戏大厅
	private menuCanvas menuCanvas = null;

	public lord() {
		display = Display.getDisplay(this);

		CMD_EXIT = new Command("退出", Command.EXIT, 1);
		menuCanvas = new menuCanvas(this);
		menuCanvas.addCommand(CMD_EXIT);
		menuCanvas.setCommandListener(this);
	}

	/*
	* 开始应用程序
	*/
	public void startApp() {
		display.setCurrent(menuCanvas);
	}

	/*
	 * 暂停应用程序
	 */
	public void pauseApp() {
	}

	/*
	 * 摧毁应用程序
	 */
	protected void destroyApp(boolean unconditional) {
		display.setCurrent((Displayable) null);
	}

	/*
	 * 退出应用程序
	 */
	public void QuitApp() {
		destroyApp(false);
		notifyDestroyed();
	}

	/**
	* Called when a Action is generated...
	*
	* @param c the command that was pressed
	* @param d the displayable that the command was pressed on.
	*/
	public void commandAction(Command c, Displayable d) {

		if (c == CMD_EXIT) {
			QuitApp();
			display.setCurrent(null);
		}
	}

	/**
	 * 弹出一个警示框，timeout 大于0时按该时间自动关闭。
	 */
	public void getAlert(
		String title,
		String message,
		int timeout) {
		Alert alert =
			new Alert(title, message, null, AlertType.WARNING);
		// Zero or a negative timeout keeps the alert's default timeout.
		if (timeout > 0)
			alert.setTimeout(timeout);
		display.setCurrent(alert);
	}

	/**
	 * 返回大厅，通常在这之前先要将其由大厅调出的内容撤销
	 *
	 */
	public void hallBack() {
		display.setCurrent(menuCanvas);
	}

	/**
	 * 更换当前显示内容
	 *
	 */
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
		try {
			// Blocks the calling thread so the alert stays up for two seconds before the MIDlet is
			// destroyed.
			Thread.sleep(2000);
		} catch (Exception ex) {
		}
		gameExit();
	}
	/**
	 * 显示协议错误代码，然后等待三秒退出
	 * @param title
	 * @param str
	 */
	public void showErrorScreen(String title, String str) {
		//创建警示面板并设置标题和内容。
		Alert alert = new Alert(title);
		// The alert's three-second timeout matches the sleep below, after which the game exits.
		alert.setTimeout(3000);
		alert.setString(str);
		display.setCurrent(alert);

		try {
			Thread.sleep(3000);
		} catch (Exception ex) {
		}
		gameExit();
	}
	// 退出系统
	public void gameExit() {
		destroyApp(false);
		notifyDestroyed();
	}
}

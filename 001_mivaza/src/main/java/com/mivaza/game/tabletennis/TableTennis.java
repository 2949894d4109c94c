/*
 * Starts the table tennis game: startApp loads the saved settings and shows the main menu canvas.
 * Through IHall, hall screens switch displays, return to the menu or start the game. Both error
 * screens show an alert, block for a fixed delay, then call gameExit. gameExit closes HallData,
 * sends the exit command and ends the MIDlet.
 */
package com.mivaza.game.tabletennis;

import com.mivaza.game.hall.HallData;
import com.mivaza.game.hall.IHall;
import com.mivaza.game.tabletennis.data.SetupData;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class TableTennis extends MIDlet implements IHall {
	private Display display;

	private IndexCanvas indexCanvas = null;

	public TableTennis() {
		display = Display.getDisplay(this);
	}

	/**
	 * Errors while sending the exit command are ignored so shutdown can go on.
	 */
	protected void destroyApp(boolean unconditional) {
		try {
			HallData.getInstance().sendClientExitCommand();
		} catch (Exception e) {
		}
	}

	public void gameExit() {
		HallData.getInstance().close();
		destroyApp(false);
		notifyDestroyed();
	}

	/**
	 * Returns to the menu canvas created in startApp.
	 */
	public void hallBack() {
		display.setCurrent(indexCanvas);
	}

	protected void pauseApp() {
	}

	public void requestGameCanvas() {
		display.setCurrent(new GameCanvas(this));
	}

	public void setCurrentDisplay(Displayable d) {
		display.setCurrent(d);
	}

	public void showErrorScreen(String title, String alertString) {
		Alert alert = new Alert(title);
		alert.setTimeout(3000);
		alert.setString(alertString);
		display.setCurrent(alert);
		// Blocks the calling thread for the alert's 3-second timeout before exiting.
		try {
			Thread.sleep(3000);
		} catch (Exception exp) {
		}
		gameExit();
	}

	public void showSystemError(String alertString) {
		Alert alert = new Alert("致命的错误", alertString, null, AlertType.ERROR);
		display.setCurrent(alert);
		try {
			Thread.sleep(2000);
		} catch (Exception exp) {
		}
		gameExit();
	}

	protected void startApp() {
		SetupData.initSetupData(this);

		indexCanvas = new IndexCanvas(this);
		display.setCurrent(indexCanvas);
	}

	/**
	 * Unlike requestGameCanvas, this frees the hall canvas resources before showing a new game
	 * canvas.
	 */
	public void startGame() {
		// 释放游戏大厅相关的资源
		HallData.getInstance().releaseHallCanvasResources();
		display.setCurrent(new GameCanvas(this));
	}
}

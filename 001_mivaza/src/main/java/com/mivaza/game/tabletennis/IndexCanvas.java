/*
 * Shows the table tennis main menu and its options screen on one canvas, switching between them
 * with screenStatus. paint draws the background image for the current screen and swaps the command
 * set to match. On the menu, the Choose command either opens the hall login form or copies the
 * stored difficulty and sound values from SetupData into editable fields and shows the options
 * screen. Left and right keys change these fields, Save writes them back to SetupData and Back
 * discards them. Both return to the menu.
 */
package com.mivaza.game.tabletennis;

import com.mivaza.game.hall.HallLoginForm;
import com.mivaza.game.tabletennis.data.SetupData;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * 主菜单的画布
 * 
 */
public class IndexCanvas extends Canvas implements CommandListener {
	/**
	 * Background for the menu screen; paintMenu also places its text relative to this image's
	 * size.
	 */
	private Image pic = null;
	/**
	 * Background for the options screen.
	 */
	private Image optionPic = null;

	/** 选中标记图标 */
	private Image rightPic = null;

	/**
	 * Cast to TableTennis to show error screens and passed on to the hall login form.
	 */
	MIDlet midlet = null;

	/**
	 * The three commands are not added in the constructor; paint adds and removes them according
	 * to screenStatus.
	 */
	private Command CMD_CHOICE = new Command("选择", Command.SCREEN, 1);

	private Command CMD_SAVEOPTION = new Command("保存", Command.SCREEN, 1);

	private Command CMD_OPTIONBACK = new Command("返回", Command.BACK, 2);

	/**
	 * 不同画面的标志：<br>
	 * 0 主画面<br>
	 * 1 配置画面<br>
	 */
	private int screenStatus = 0;

	/** 0 开始游戏的位置<br>
	 * 1 游戏配置的位置<br>
	 * 2 游戏介绍的位置<br>
	 */
	private int selectedIndex = 0;

	/** 0 游戏难度的位置<br>
	 * 1 声音开关的位置<br>
	 */
	private int optionSelectedItem = 0;

	/** 难度选择 */
	private int selectedHardLevel = 0;

	/** 声音开关选择 */
	private int selectedSoundSwitch = 0;

	/**
	 * If any of the three images fails to load, the error screen is shown, and it closes the
	 * application after its delay.
	 */
	public IndexCanvas(MIDlet midlet) {
		this.midlet = midlet;
		try {
			pic = Image.createImage("/resources/images/tabletennis/main.png");
			optionPic = Image
					.createImage("/resources/images/tabletennis/option.png");
			rightPic = Image
					.createImage("/resources/images/tabletennis/right.png");
		} catch (Exception e) {
			((TableTennis) midlet).showErrorScreen("系统错误", "无法加载资源文件！");
		}

		this.setCommandListener(this);
	}

	public void commandAction(Command cmd, Displayable displayable) {
		if (cmd == CMD_CHOICE) {
			// Index 2 falls to default, so Choose does nothing on the second drawn item.
			switch (selectedIndex) {
			case 0:
				Display.getDisplay(midlet).setCurrent(new HallLoginForm(midlet));

				break;
			case 1:
				// Copies the stored values so the options screen opens with the saved settings;
				// edits stay in these fields until Save.
				selectedHardLevel = SetupData.HARD_LEVEL;
				selectedSoundSwitch = SetupData.SOUND_SWITCH;
				screenStatus = 1;
				repaint();
				break;
			default:
				break;
			}
		}

		// After a failed write the error screen is shown, but the menu state is still reset below.
		if (cmd == CMD_SAVEOPTION) {
			try {
				SetupData.setHardLevel(selectedHardLevel);
				SetupData.setSoundSwitch(selectedSoundSwitch);
			} catch (Exception exp) {
				System.out.println(exp.getMessage());
				exp.printStackTrace();

				((TableTennis) midlet).showErrorScreen("系统错误", "数据写入错误！");
			}
			screenStatus = 0;
			repaint();
		}

		if (cmd == CMD_OPTIONBACK) {
			screenStatus = 0;
			repaint();
		}
	}

	/**
	 * UP and DOWN set the index directly to 0 or 2, the two items paintMenu draws, rather than
	 * stepping. All four keys are handled whatever screenStatus is.
	 */
	protected void keyPressed(int keyCode) {
		if (getGameAction(keyCode) == UP) {
			selectedIndex = 0;
			repaint();
		}

		if (getGameAction(keyCode) == DOWN) {
			selectedIndex = 2;
			repaint();
		}

		// On difficulty, RIGHT wraps 2 to 0; on sound it toggles between 0 and 1.
		if (getGameAction(keyCode) == RIGHT) {
			if (optionSelectedItem == 0) {
				selectedHardLevel++;
				if (selectedHardLevel > 2) {
					selectedHardLevel = 0;
				}
			} else {
				selectedSoundSwitch = selectedSoundSwitch == 0 ? 1 : 0;
			}
			repaint();
		}

		// LEFT wraps difficulty 0 to 2; for sound it toggles just as RIGHT does.
		if (getGameAction(keyCode) == LEFT) {
			if (optionSelectedItem == 0) {
				selectedHardLevel--;
				if (selectedHardLevel < 0) {
					selectedHardLevel = 2;
				}
			} else {
				selectedSoundSwitch = selectedSoundSwitch == 0 ? 1 : 0;
			}
			repaint();
		}

	}

	/**
	 * Softkeys are updated here, so any repaint after screenStatus changes also shows the right
	 * commands.
	 */
	protected void paint(Graphics g) {
		if (screenStatus == 0) {
			g.drawImage(pic, 0, 0, Graphics.TOP | Graphics.LEFT);
			this.paintMenu(g);
			addCommand(CMD_CHOICE);
			removeCommand(CMD_SAVEOPTION);
			removeCommand(CMD_OPTIONBACK);
		}

		if (screenStatus == 1) {
			g.drawImage(optionPic, 0, 0, Graphics.TOP | Graphics.LEFT);
			this.paintOption(g);
			addCommand(CMD_SAVEOPTION);
			addCommand(CMD_OPTIONBACK);
			removeCommand(CMD_CHOICE);
		}
	}

	/**
	 * The selected item is drawn bold at size 16, the value of Font.SIZE_LARGE, and 2 pixels
	 * higher than the plain medium item, measured up from the bottom of the background image.
	 */
	private void paintMenu(Graphics g) {
		g.setColor(255, 255, 255);

		if (selectedIndex == 0) {
			g
					.setFont(Font.getFont(Font.FACE_SYSTEM,
							Font.STYLE_BOLD, 16));
			g.drawString("开始游戏", pic.getWidth() / 2, pic.getHeight() - 82,
					Graphics.HCENTER | Graphics.TOP);
		} else {
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_MEDIUM));
			g.drawString("开始游戏", pic.getWidth() / 2, pic.getHeight() - 80,
					Graphics.HCENTER | Graphics.TOP);
		}

		if (selectedIndex == 2) {
			g
					.setFont(Font.getFont(Font.FACE_SYSTEM,
							Font.STYLE_BOLD, 16));
			g.drawString("游戏介绍", pic.getWidth() / 2, pic.getHeight() - 62,
					Graphics.HCENTER | Graphics.TOP);
		} else {
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
					Font.SIZE_MEDIUM));
			g.drawString("游戏介绍", pic.getWidth() / 2, pic.getHeight() - 60,
					Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * A dotted 92×48 box marks the focused setting, at y 12 for difficulty and y 66 for sound. A
	 * check image marks each chosen value, with x 18, 49 and 80 for difficulty levels 0–2 and 18
	 * or 49 for sound off or on. Values outside these ranges draw no mark.
	 */
	private void paintOption(Graphics g) {
		g.setColor(0, 0, 0);
		g.setStrokeStyle(Graphics.DOTTED);

		if (optionSelectedItem == 0) {
			g.drawRect(18, 12, 92, 48);
		} else {
			g.drawRect(18, 66, 92, 48);
		}

		switch (selectedHardLevel) {
		case 0:
			g.drawImage(rightPic, 18, 43, Graphics.TOP | Graphics.LEFT);
			break;
		case 1:
			g.drawImage(rightPic, 49, 43, Graphics.TOP | Graphics.LEFT);
			break;
		case 2:
			g.drawImage(rightPic, 80, 43, Graphics.TOP | Graphics.LEFT);
			break;
		}

		switch (selectedSoundSwitch) {
		case 0:
			g.drawImage(rightPic, 18, 97, Graphics.TOP | Graphics.LEFT);
			break;
		case 1:
			g.drawImage(rightPic, 49, 97, Graphics.TOP | Graphics.LEFT);
			break;
		}
	}

}

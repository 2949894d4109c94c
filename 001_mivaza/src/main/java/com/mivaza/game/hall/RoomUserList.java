/*
 * Shows the users of a hall room as a scrollable list on a canvas, with a status label after each
 * nickname. init creates an off-screen image, makes this canvas the current display, then loads
 * every user's SID, nickname and status from the HallData singleton into three parallel arrays.
 * The row count is worked out and the first page is drawn into the image, which paint only copies
 * to the screen. Key presses move selectedIndex and either redraw the same page or scroll it by
 * one row, while the first and last visible indexes are kept in step with each redraw. Each redraw
 * also resets the commands offered for the selected user; chat and invite hand the chosen SID to
 * the hall canvas, and every command ends by dropping the list arrays.
 */
package com.mivaza.game.hall;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class RoomUserList extends Canvas implements CommandListener {
	int totalUserNeedToShow = 0; // 当前屏幕，最多能显示的用户数量
	/**
	 * Pixels added before each row: the height left over below the full rows, shared among rows
	 * plus one; height 100 with font 30 gives 3 rows, leftover 10, 10 / 4 = 2.
	 */
	byte lineSpacing = 0;
	/*
	 * 屏幕显示的第一个用户在整个用户列表中的索引值
	 */
	int currentScreenStartIndex = 0; // 当前屏幕显示的第一个用户的索引值

	/**
	 * Index of the last user drawn on the current page, inclusive; keyPressed compares
	 * selectedIndex with this to decide between moving the box and scrolling.
	 */
	int currentScreenEndIndex = 0;

	/* 以下对应该房间用户列表 */
	String allUserUCN[] = null; // 用户昵称列表

	/**
	 * Same length as allUserUCN and allUserST; index j in all three arrays refers to the same
	 * user.
	 */
	int allUserSID[] = null; // 用户会话ID列表

	byte allUserST[] = null; // 用户状态列表

	/**
	 * Set in init before the list is built; also read on every redraw for the caller's own SID and
	 * status.
	 */
	HallData hallData = null;

	/**
	 * Index into the whole user list, not a row on the screen; the screen row is this minus
	 * currentScreenStartIndex.
	 */
	private int selectedIndex = 0;

	private MIDlet midlet = null;

	private HallCanvas hallCanvas = null;

	private Command CMD_BACK = new Command("返回大厅", Command.CANCEL, 1);

	/**
	 * CMD_CHAT and CMD_INVITE are added and removed on each redraw by changeCommand; CMD_BACK is
	 * added once in init.
	 */
	private Command CMD_CHAT = new Command("发送消息", Command.BACK, 1);

	private Command CMD_INVITE = new Command("邀请", Command.BACK, 1);

	/** 屏幕缓冲 */
	private Image screenBuffer = null;

	/**
	 * All setup happens in init, so building this object also switches the display to it.
	 */
	public RoomUserList(MIDlet midlet, HallCanvas hallCanvas) {
		this.midlet = midlet;
		this.hallCanvas = hallCanvas;
		init();
	}

	/**
	 * 依据当前选中的用户类型，决定显示什么命令菜单
	 */
	private void changeCommand() {
		// Both are added before the checks, so each selection starts from the full set; adding a
		// command that is already present has no effect in MIDP.
		addCommand(CMD_CHAT);
		addCommand(CMD_INVITE);

		// 排除自己
		if (allUserSID[selectedIndex] == hallData.getSID()) {
			removeCommand(CMD_CHAT);
			removeCommand(CMD_INVITE);
		}

		// 如果不满足邀请条件，则不显示邀请命令
		// 1. 该玩家状态不能大于2
		// 2. 我的状态不能为0
		if (allUserST[selectedIndex] > 2 || hallData.getMyST() == 0)
			removeCommand(CMD_INVITE);
	}

	/**
	 * Each branch reads what it needs, then drops the user arrays and command references before
	 * leaving this screen.
	 */
	public void commandAction(Command cmd, Displayable displayable) {
		if (cmd == CMD_BACK) {
			allUserUCN = null;
			allUserSID = null;
			allUserST = null;
			CMD_CHAT = null;
			CMD_BACK = null;

			((IHall) midlet).setCurrentDisplay(hallCanvas);
		}

		if (cmd == CMD_CHAT) {
			// The selected SID is read before the arrays are set to null below.
			new HallSendTalk(midlet, hallCanvas, allUserSID[selectedIndex]);

			allUserUCN = null;
			allUserSID = null;
			allUserST = null;
			CMD_CHAT = null;
			CMD_BACK = null;

			hallCanvas.showChat();
		}

		if (cmd == CMD_INVITE) {
			// As in the chat branch, the SID is taken before the arrays are cleared.
			hallCanvas.sendInvite(allUserSID[selectedIndex]);

			allUserUCN = null;
			allUserSID = null;
			allUserST = null;
			CMD_CHAT = null;
			CMD_BACK = null;

			((IHall) midlet).setCurrentDisplay(hallCanvas);
		}
	}

	/**
	 * 计算每页能显示的行数和行间距
	 */
	private void counterScreenVariable() {
		// Uses the off-screen image's default font, the same one the paint methods draw with, so
		// the row count matches the rows actually drawn.
		Graphics g = screenBuffer.getGraphics();
		Font f = g.getFont();
		int fontHeight = f.getHeight();

		// 计算该列表每页能显示的用户数量
		totalUserNeedToShow = getHeight() / fontHeight;

		lineSpacing = (byte) (getHeight() % fontHeight / (totalUserNeedToShow + 1));
	}

	/**
	 * Takes the SID list from HallData and looks up each user's nickname and status by SID, then
	 * lays out and draws the first page.
	 */
	private void generateAllUserList() {
		allUserSID = hallData.getAllUserSID();

		allUserUCN = new String[allUserSID.length];
		allUserST = new byte[allUserSID.length];

		for (int j = 0; j < allUserSID.length; j++) {
			int sid = allUserSID[j];
			allUserUCN[j] = hallData.getUCN(sid);
			allUserST[j] = hallData.getST(sid);

			// Appends the label from the matching case; any status outside 0–8 leaves the nickname
			// as it is.
			switch (allUserST[j]) {
			case 0:
				allUserUCN[j] += "（站立）";
				break;
			case 1:
				allUserUCN[j] += "（坐下）";
				break;
			case 2:
				allUserUCN[j] += "（坐下）";
				break;
			case 3:
				allUserUCN[j] += "（游戏中）";
				break;
			case 4:
				allUserUCN[j] += "（游戏中）";
				break;
			case 5:
				allUserUCN[j] += "（游戏中）";
				break;
			case 6:
				allUserUCN[j] += "（游戏中）";
				break;
			case 7:
				allUserUCN[j] += "（旁观）";
				break;
			case 8:
				allUserUCN[j] += "（托管）";
				break;
			default:
				break;
			}
		}

		// Must run before paintList, which reads totalUserNeedToShow and lineSpacing.
		counterScreenVariable();
		paintList();
	}

	public void init() {
		// The buffer must exist before generateAllUserList, which measures and draws into it.
		screenBuffer = Image.createImage(getWidth(), getHeight());

		((IHall) midlet).setCurrentDisplay(this);

		// Needed before generateAllUserList, which reads all user data from it.
		hallData = HallData.getInstance();

		generateAllUserList();
		// By this point the first paint has already added chat and invite through paintSelectRect.
		addCommand(CMD_BACK);
		this.setCommandListener(this);
	}

	/**
	 * With rows 0–9 shown and 9 selected, DOWN gives 10 > 9, so paintNext shows 1–10. On the last
	 * user the index is clamped back and nothing is redrawn.
	 */
	protected void keyPressed(int keyCode) {
		if (getGameAction(keyCode) == DOWN) {
			selectedIndex++;

			if (selectedIndex > currentScreenEndIndex) {
				if (selectedIndex >= allUserUCN.length) {
					selectedIndex = allUserUCN.length - 1;
				} else {
					paintNext();
				}
			} else {
				paintList();
			}
		}

		// Mirrors DOWN: above the first visible row, scroll up one row with paintPrev, or clamp at
		// 0 when already at the top.
		if (getGameAction(keyCode) == UP) {
			selectedIndex--;
			if (selectedIndex < currentScreenStartIndex) {
				if (selectedIndex < 0) {
					selectedIndex = 0;
				} else {
					paintPrev();
				}
			} else {
				paintList();
			}
		}
	}

	/**
	 * Every drawing step goes into screenBuffer and then calls repaint(); this only copies the
	 * finished image.
	 */
	protected void paint(Graphics g) {
		g.drawImage(screenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * 绘制当前屏幕的用户列表
	 */
	private void paintList() {
		Graphics g = screenBuffer.getGraphics();

		g.setColor(255, 255, 255);
		g.fillRect(0, 0, getWidth(), getHeight());

		int h = g.getFont().getHeight();

		// The end index starts at the first row, grows by one per row drawn and is decremented
		// after the loop, which makes it inclusive. Start 0 with 3 users and 10 rows draws 0, 1
		// and 2, stops at 3 and ends at 2.
		this.currentScreenEndIndex = this.currentScreenStartIndex;

		for (int i = 0; i < totalUserNeedToShow; i++) {
			// The caller's own row is drawn in red, all other rows in black.
			if (allUserSID[currentScreenStartIndex + i] == hallData.getSID()) {
				g.setColor(255, 0, 0);
			} else {
				g.setColor(0, 0, 0);
			}

			// y = i * h + lineSpacing * (i + 1), so one gap comes before every row, the first
			// included.
			g.drawString(allUserUCN[currentScreenStartIndex + i], 5, i * h
					+ lineSpacing * (i + 1), Graphics.TOP | Graphics.LEFT);

			currentScreenEndIndex++;
			// Stops before reading past the last user when fewer users remain than rows fit.
			if (currentScreenEndIndex >= allUserUCN.length) {
				currentScreenEndIndex = allUserUCN.length;
				break;
			}
		}

		currentScreenEndIndex--;

		paintSelectRect();

		repaint();
	}

	/**
	 * 将所有列表项以下移一行的方式，移动到屏幕上面
	 */
	private void paintNext() {
		Graphics g = screenBuffer.getGraphics();
		Font f = g.getFont();
		int fontHeight = f.getHeight();

		// Shifts the page down by one user and redraws it from the new start.
		this.currentScreenStartIndex++;
		// If the new start would be past the last user, the shift is undone and nothing is drawn.
		if (this.currentScreenStartIndex == allUserUCN.length) {
			this.currentScreenStartIndex--;
			return;
		}
		this.currentScreenEndIndex = this.currentScreenStartIndex;

		g.setColor(255, 255, 255);
		g.fillRect(0, 0, getWidth(), getHeight());

		for (int i = 0; i < totalUserNeedToShow; i++) {
			if (allUserSID[currentScreenStartIndex + i] == hallData.getSID()) {
				g.setColor(255, 0, 0);
			} else {
				g.setColor(0, 0, 0);
			}

			g.drawString(allUserUCN[currentScreenStartIndex + i], 5, i
					* fontHeight + lineSpacing * (i + 1),
					Graphics.TOP | Graphics.LEFT);

			currentScreenEndIndex++;
			if (currentScreenEndIndex >= allUserUCN.length) {
				break;
			}

		}

		currentScreenEndIndex--;

		paintSelectRect();
		repaint();
	}

	/**
	 * 将所有列表项以上移一行的方式，移动到屏幕下面
	 */
	private void paintPrev() {
		Graphics g = screenBuffer.getGraphics();
		Font f = g.getFont();
		int fontHeight = f.getHeight();

		// Shifts the page up by one user; at the top the start stays at 0 and nothing is redrawn.
		this.currentScreenStartIndex--;
		if (this.currentScreenStartIndex < 0) {
			this.currentScreenStartIndex = 0;
			return;
		}
		this.currentScreenEndIndex = this.currentScreenStartIndex;

		g.setColor(255, 255, 255);
		g.fillRect(0, 0, getWidth(), getHeight());

		for (int i = 0; i < totalUserNeedToShow; i++) {
			if (allUserSID[currentScreenStartIndex + i] == hallData.getSID()) {
				g.setColor(255, 0, 0);
			} else {
				g.setColor(0, 0, 0);
			}

			g.drawString(allUserUCN[currentScreenStartIndex + i], 5, i
					* fontHeight + lineSpacing * (i + 1),
					Graphics.TOP | Graphics.LEFT);

			currentScreenEndIndex++;

			if (currentScreenEndIndex >= allUserUCN.length) {
				break;
			}

		}

		currentScreenEndIndex--;
		paintSelectRect();

		repaint();
	}

	/**
	 * 画选择矩形框
	 */
	private void paintSelectRect() {
		final int RECT_MARGIN = 3;

		Graphics g = screenBuffer.getGraphics();
		Font f = g.getFont();
		int fontHeight = f.getHeight();

		g.setStrokeStyle(Graphics.DOTTED);

		// The screen row of selectedIndex counts from the first user shown; with 10 rows
		// scrolled by 4, index 13 lands on row 9.
		int index = selectedIndex - currentScreenStartIndex;

		g.setColor(0, 0, 0);
		// Top edge is index * (fontHeight + lineSpacing) + lineSpacing / 2, and the height is
		// fontHeight + lineSpacing, so the box covers the row and half a gap on each side.
		g.drawRect(RECT_MARGIN, index * fontHeight + lineSpacing * index
				+ lineSpacing / 2, getWidth() - RECT_MARGIN * 2, fontHeight
				+ lineSpacing);

		// Runs on every page draw, so the offered commands always follow the current selection.
		changeCommand();
	}
}

/*
 * Shows a scrollable table of the users at the table: the seated players from playerInfo first,
 * then the watchers from getLookOn. Each row gives name, sex, a status label and a seat direction
 * relative to the user's own seat. The constructor starts a two-second repaint thread and then
 * builds iUser, the SID list that paint, keyPressed and sendCSTalkCommand all index. Arrow keys
 * move iSelect and scroll iLoc. Painting the selected row stores its SID in iSID and shows Chat
 * only for other users, and Send sends the typed text to iSID.
 */
package com.mivaza.game.goquick;

import com.mivaza.game.hall.HallData;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Lists the four players followed by the watchers. Arrow keys move a selection, and chat goes to
 * the selected user.
 */
class gameUserCanvas
	extends canvas
	implements CommandListener, Runnable {

	private RunningGameData runningGameData = null;
	private HallData hallData = null;
	/**
	 * These are static, so scroll position, selection and chat target carry over to the next
	 * instance of this screen.
	 */
	private static int iLoc = 0;
	private static int iSelect = 0;
	/**
	 * Written only in paintUsers and read only by sendCSTalkCommand. It stays 0 until a selected
	 * row has been painted.
	 */
	private static int iSID = 0;
	/**
	 * Stays 14 until the first paint sets it to the font height. keyPressed scrolls using
	 * whichever value it holds.
	 */
	private int iHeight = 14;
	boolean isRun;

	private Command CMD_ABOUT = null;
	private Command CMD_TALK = null;
	private Command CMD_BACK = null;
	private Command CMD_CANCEL = null;
	private Command CMD_SEND = null;
	private Thread refreshThread;
	/**
	 * SIDs in display order, playerInfo rows first and then watchers. Null until getUsers returns,
	 * and null again after destory.
	 */
	private int[] iUser;
	private gameCanvas gamescreen;
	private TextBox tb = null;
	public gameUserCanvas(gameCanvas gamescreen) {
		super();
		this.gamescreen = gamescreen;

		runningGameData = RunningGameData.getInstance();
		hallData = HallData.getInstance();

		// Chat is not added here. paintUsers adds or removes it according to the selected row.
		CMD_BACK = new Command("返回", Command.EXIT, 1);
		CMD_SEND = new Command("发送", Command.OK, 1);
		CMD_CANCEL = new Command("返回", Command.CANCEL, 1);
		CMD_ABOUT = new Command("查看", Command.ITEM, 1);
		CMD_TALK = new Command("聊天", Command.ITEM, 1);
		addCommand(CMD_BACK);
		addCommand(CMD_ABOUT);

		setCommandListener(this);
		start();
		// The thread is already running, so iUser can still be null during the first repaints.
		// paint checks for this.
		iUser = getUsers();
		// A selection kept from a longer list starts again at the top.
		if (iUser != null && iSelect >= iUser.length) {
			iSelect = 0;
			iLoc = 0;
		}
	}

	/**
	* Called when a Selection is made...
	*
	* @param c the command that was pressed
	* @param d the displayable that the command was pressed on.
	*/
	public void commandAction(Command c, Displayable d) {

		if (c == CMD_BACK) {
			stop();
			destory();
			if (gamescreen != null) {
				canvas.midLet.display.setCurrent(gamescreen);
				gamescreen.repaint();
			}
		} else if (c == CMD_ABOUT) {
			StringBuffer tempstr = new StringBuffer();
			tempstr.append("ID：");

			Alert alert =
				new Alert("用户介绍", tempstr.toString(), null, AlertType.WARNING);
			// The alert auto-dismisses after 5 s back to this list. Pressing Back on it runs the
			// Back branch and returns to the game screen.
			alert.addCommand(CMD_BACK);
			// This canvas also handles the alert's commands.
			alert.setCommandListener(this);
			alert.setTimeout(5000);
			canvas.midLet.display.setCurrent(alert);
		} else if (c == CMD_CANCEL) {
			canvas.midLet.display.setCurrent(this);
		} else if (c == CMD_SEND) {
			try {
				sendCSTalkCommand();
				canvas.midLet.display.setCurrent(this);
			} catch (Exception ex) {
				canvas.midLet.showSystemError(
					"请求发送失败，可能是网络连接已经断开。");
			}
		} else if (c == CMD_TALK) {
			//输入聊天内容
			tb = new TextBox(null, "", 50, TextField.ANY);
			canvas.midLet.display.setCurrent(tb);
			tb.addCommand(CMD_CANCEL);
			tb.addCommand(CMD_SEND);
			tb.setCommandListener(this);
		}
	}

	/**
	 * 绘制函数
	 */
	public void paint(Graphics g) {
		if (iUser != null)
			paintUsers(g);
	}

	/**
	 * 方向键移动选中的用户；按下键码 -11 时发送退出命令并释放游戏画面资源
	 */
	protected void keyPressed(int keyCode) {

		// UP and LEFT do the same thing, and so do DOWN and RIGHT.
		switch (getGameAction(keyCode)) {
			case Canvas.UP :
			case Canvas.LEFT :
				// iLoc is the first visible row. Moving up from the top visible row scrolls up by
				// one.
				if (iSelect >= 1) {
					// Example: with iLoc 3 and iSelect 3, UP makes both 2, so the selected row
					// stays the top visible one.
					if (iSelect == iLoc)
						iLoc--;
					iSelect--;
					repaint();
				}
				break;
			case Canvas.DOWN :
			case Canvas.RIGHT :
				if (iUser != null && iSelect < iUser.length-1) {
					// Rows start below a two-row header. With height 100 and iHeight 14, moving
					// down from visible row 5 scrolls ((5+3)*14 = 112 >= 100), but from row 4 it
					// does not (98).
					if ((iSelect-iLoc + 3) * iHeight >= getHeight())
						iLoc++;
					iSelect++;
					repaint();
				}
				break;
		}

		// Checked after the switch on every key, whatever game action the key also has.
		if (keyCode == -11) {
			try {
				String s = "<BODY id=CEXIT><SID>" + runningGameData.getMySID()
					+ "</SID></BODY>";
				RunningGameData.sendSocketCommand(s);
			} catch (Exception ex) {
			}
			stop();
			runningGameData.releaseGameCanvasResources();
		}

	}

	/**
	 * 启动刷新线程
	 */
	private void start() {
		isRun = true;

		refreshThread = new Thread(this);
		refreshThread.start();
	}

	public void run() {
		while (isRun) {
			repaint();
			try {
				Thread.sleep(2000);
			} catch (InterruptedException ex) {
				stop();
				midLet.showSystemError(
					"线程运行错误:\r\n" + ex.getMessage());
			}
		}
	}

	private void stop() {
		Thread.yield();

		isRun = false;
	}
	/** 产生一个发给选中用户的聊天命令数据包，发送之 */

	public void sendCSTalkCommand()
		throws Exception {
			
		//没有数据
		if (tb == null)
			return;
		// iSID is whichever row was highlighted at the last paint, not at the time of the
		// keypress.
		String s =
			"<Body id=CSTALK><SID>"
				+ runningGameData.getMySID()
				+ "</SID><DUSER>"
				+ iSID
				+ "</DUSER><TALK>"
				+ escapeXml(tb.getString())
				+ "</TALK></Body>";

		// Same packet as the chat screen's, except that DUSER carries the selected SID.
		RunningGameData.sendSocketCommand(s);
		s = null;
	}

	/** 转义 XML 元素内容中的特殊字符 */
	private static String escapeXml(String text) {
		if (text == null)
			return "";
		StringBuffer sb = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&' :
					sb.append("&amp;");
					break;
				case '<' :
					sb.append("&lt;");
					break;
				case '>' :
					sb.append("&gt;");
					break;
				default :
					sb.append(c);
			}
		}
		return sb.toString();
	}

	private int[] getUsers() {

		// Takes column 0 of each row of playerInfo. A watcher ID that isn't numeric throws from the
		// constructor.
		int[][] temp = runningGameData.playerInfo;
		// With no playerInfo there is nothing to list, and paint draws nothing.
		if (temp == null)
			return null;
		String[] sLook = runningGameData.getLookOn();
		int iTemp = temp.length;
		if (sLook != null)
			iTemp += sLook.length;
		// Example: 4 playerInfo rows and watchers {"12", "15"} give a 6-entry array that ends with
		// 12 and 15.
		int[] iResult = new int[iTemp];
		int index = 0;
		for (int i = 0; i < temp.length; i++) {
			iResult[index] = temp[i][0];
			index++;
		}
		if (sLook != null) {
			for (int i = 0; i < sLook.length; i++) {
				iResult[index] = Integer.parseInt(sLook[i]);
				index++;
			}
		}
		temp = null;

		sLook = null;
		return iResult;
	}

	/**
	 * Called only from paint after the null check, so iUser is set here.
	 */
	private void paintUsers(Graphics g) {
		Font f = g.getFont();

		// Taken from the current font on every paint. keyPressed's scroll test uses this value.
		iHeight = f.getHeight();
		// A selection past the end of the list draws nothing, not even the background.
		if (iSelect >= iUser.length)
			return;
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0xCCCCCC);
		// The header band is two rows tall. Two-character headings put the first character above
		// its midline and the second below it.
		g.fillRect(0, 0, getWidth(), iHeight * 2);
		g.setColor(0x000000);
		g.drawString("用户名", 0, iHeight / 2, Graphics.LEFT | Graphics.TOP);
		g.drawString(
			"性",
			getWidth() - 60,
			iHeight,
			Graphics.LEFT | Graphics.BOTTOM);
		g.drawString("别", getWidth() - 60, iHeight, Graphics.LEFT | Graphics.TOP);
		g.drawString(
			"状态",
			getWidth() - 45,
			iHeight / 2,
			Graphics.LEFT | Graphics.TOP);
		g.drawString(
			"位",
			getWidth(),
			iHeight,
			Graphics.RIGHT | Graphics.BOTTOM);
		g.drawString("置", getWidth(), iHeight, Graphics.RIGHT | Graphics.TOP);
		int index = 0;
		String str;
		index = iLoc;
		// Draws rows while the top of each row is above the bottom of the screen.
		while ((index - iLoc + 2) * iHeight < getHeight() && index < iUser.length) {
			if (index == iSelect) {
				g.setColor(0x001D60);
				// The highlight bar fills the whole row, and its text is then drawn in white.
				g.fillRect(
					0,
					(index - iLoc + 2) * iHeight,
					getWidth(),
					iHeight);
				g.setColor(0xFFFFFF);
				// Painting the selected row sets the chat target. It also hides Chat when the
				// selected row is the user's own.
				iSID = iUser[index];
				// Adding or removing on every repaint keeps Chat in step with the selection, with
				// no separate update after each key.
				if (runningGameData.getMySID() != iUser[index])
					addCommand(CMD_TALK);
				else
					removeCommand(CMD_TALK);
			} else {
				// The user's own row is drawn in red when it is not selected.
				if (runningGameData.getMySID() == iUser[index])
					g.setColor(0xFF0000);
				else
					g.setColor(0x000000);
			}

			// Name and sex come from HallData by SID. Status and seat come from RunningGameData.
			str = hallData.getUN(iUser[index]);
			g.drawString(
				str,
				0,
				(index - iLoc + 2) * iHeight,
				Graphics.LEFT | Graphics.TOP);
			str = null;

			str = hallData.getSex(iUser[index]);
			g.drawString(
				str,
				getWidth() - 60,
				(index - iLoc + 2) * iHeight,
				Graphics.LEFT | Graphics.TOP);
			str = null;
			str = "未知";
			// Status codes without a label here are shown as 未知.
			switch (runningGameData.getUserST(iUser[index])) {
				case 3 :
				case 20 :
				case 21 :
				case 22 :
					str = "游戏中";
					break;
				case 7 :
					str = "旁观";
					break;
				case 23 :
					str = "托管";
					break;
				case 24 :
					str = "一局完";
					break;
			}
			g.drawString(
				str,
				getWidth() - 45,
				(index - iLoc + 2) * iHeight,
				Graphics.LEFT | Graphics.TOP);
			str = null;
			str = "下";
			// Gives the seat relative to the user's own for differences -3..3. For example, own 3
			// and user 0 gives -3, shown as 右. Any other difference stays 下.
			switch (runningGameData.getUserDir(iUser[index])
				- runningGameData.getMyDir()) {
				case 0 :
					str = "下";
					break;
				case 1 :
					str = "右";
					break;
				case 2 :
					str = "上";
					break;
				case -2 :
					str = "上";
					break;
				case 3 :
					str = "左";
					break;
				case -1 :
					str = "左";
					break;
				case -3 :
					str = "右";
					break;

			}
			g.drawString(
				str,
				getWidth(),
				(index - iLoc + 2) * iHeight,
				Graphics.RIGHT | Graphics.TOP);
			str = null;
			index++;
		}
	}

	/**
	 * 撤销命令、用户列表和线程的引用。
	 */
	private void destory() {
		CMD_ABOUT = null;
		CMD_TALK = null;
		CMD_BACK = null;
		CMD_CANCEL = null;
		CMD_SEND = null;
		// With iUser null, paint draws nothing.
		iUser = null;
		// Only the reference is dropped. The thread ends by itself once stop has cleared isRun.
		refreshThread = null;
	}

}

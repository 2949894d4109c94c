/*
 * Shows the shared chat history on a white canvas, wrapping each message, and lets the user type a
 * message to everyone. A thread started by the constructor calls repaint every two seconds until
 * stop clears isRun. paint reads the history from RunningGameData each time, so new messages
 * appear without any push from here. Chat opens a TextBox whose Send and Back commands come back
 * to commandAction, which builds and sends the CSTALK packet. Back stops the thread, drops the
 * command references and returns to the gameCanvas passed to the constructor.
 */
package com.mivaza.game.goquick;

import com.mivaza.game.hall.HallData;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Shows the game's chat history, redrawn every two seconds by its own thread, and sends typed
 * messages with no target user.
 */
class gameChatCanvas
	extends canvas
	implements CommandListener, Runnable {

	private RunningGameData runningGameData = null;
	private HallData hallData = null;
	/**
	 * The UI thread writes this flag in stop, and the refresh thread reads it in run.
	 */
	boolean isRun;

	private Command CMD_TALK = null;
	private Command CMD_BACK = null;
	private Command CMD_CANCEL = null;
	private Command CMD_SEND = null;
	private Thread refreshThread;
	private gameCanvas gamescreen;
	/**
	 * Holds the most recent input box. sendCSTalkCommand reads its text and sends nothing while it
	 * is null.
	 */
	private TextBox tb = null;

	public gameChatCanvas(gameCanvas gamescreen) {
		super();
		this.gamescreen = gamescreen;

		runningGameData = RunningGameData.getInstance();
		hallData = HallData.getInstance();

		// Only Back and Chat go on this canvas. Send and Cancel are added to each new TextBox
		// instead.
		CMD_BACK = new Command("返回", Command.EXIT, 1);
		CMD_SEND = new Command("发送", Command.OK, 1);
		CMD_CANCEL = new Command("返回", Command.CANCEL, 1);
		CMD_TALK = new Command("聊天", Command.ITEM, 1);

		addCommand(CMD_BACK);
		addCommand(CMD_TALK);

		setCommandListener(this);
		// The refresh thread starts here, so repaints can begin before this canvas is shown.
		start();

	}

	/**
	* Called when a Selection is made...
	*
	* @param c the command that was pressed
	* @param d the displayable that the command was pressed on.
	*/
	public void commandAction(Command c, Displayable d) {

		// After destory the command fields are null, so this instance handles no further commands.
		// Showing chat again needs a new instance.
		if (c == CMD_BACK) {
			stop();
			destory();
			if (gamescreen != null) {
				canvas.midLet.display.setCurrent(gamescreen);
				gamescreen.repaint();
			}

		} else if (c == CMD_CANCEL) {
			// Cancel on the input box returns here without sending. The typed text is lost,
			// because Chat always builds a new box.
			canvas.midLet.display.setCurrent(this);
		} else if (c == CMD_SEND) {
			try {
				// Any failure goes to showSystemError, which exits the application after two
				// seconds.
				sendCSTalkCommand();
				// The sent message is not added to the history here. It appears only once
				// getChatHistory contains it.
				canvas.midLet.display.setCurrent(this);
			} catch (Exception ex) {
				canvas.midLet.showSystemError(
					"请求发送失败，可能是网络连接已经断开。");
			}
		} else if (c == CMD_TALK) {
			//输入聊天内容
			tb = new TextBox(null, "", 50, TextField.ANY);
			// A new 50-character box is made each time, so earlier text is not kept. This canvas
			// handles its Send and Back.
			canvas.midLet.display.setCurrent(tb);
			tb.addCommand(CMD_CANCEL);
			tb.addCommand(CMD_SEND);
			tb.setCommandListener(this);
		}
	}

	/**
	 * 按下键码 -11 时发送退出命令并释放游戏画面资源
	 */
	protected void keyPressed(int keyCode) {

		// The exit notice is best-effort: send failures are ignored and the resources are released
		// regardless.
		if (keyCode == -11) {
			try {
				String s = "<BODY id=CEXIT><SID>" + runningGameData.getMySID()
					+ "</SID></BODY>";
				RunningGameData.sendSocketCommand(s);
			} catch (Exception ex) {
			}
			// Only the refresh thread is stopped here, and this branch changes no screen.
			stop();
			runningGameData.releaseGameCanvasResources();
		}

	}

	/**
	 * 绘制函数
	 */
	public void paint(Graphics g) {

		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());
		int y = 5;
		int len;

		// Read again on every paint. A null history leaves only the white background.
		Vector v = runningGameData.getChatHistory();

		if (v == null)
			return;

		char[] cs;
		// Messages are drawn from the top in list order with no scrolling, so once they fill the
		// canvas the later ones land below its bottom edge.
		for (int i = 0; i < v.size(); i++) {

			String str = (String) v.elementAt(i);
			// A null entry stops drawing all later messages too, and skips the gc below.
			if (str == null)
				return;

			g.setColor(0x000000);
			Font f = g.getFont();
			int height = f.getHeight();

			cs = new char[str.length()];
			str.getChars(0, str.length(), cs, 0);

			// 每行最多放的字符宽度
			int maxWidth = getWidth() - 4;
			int lineWidth = 0;
			// 首行左边留出的空白
			int x = 2;
			// 当前字符的宽度
			int ay = 0;

			// Wraps once the running width of the current line passes getWidth() - 4. y is the top
			// of the line being drawn.
			for (int j = 0; j < cs.length; j++) {
				// 从字库中获取子的宽度
				ay = f.charWidth(cs[j]);
				// Example: on a 100-pixel-wide canvas maxWidth is 96. Eight 12-pixel characters
				// add up to 96 and stay on the line, and the ninth makes 108, which starts a new
				// line at x = 0 with lineWidth 12.
				lineWidth = ay + lineWidth;
				if (lineWidth > maxWidth) {
					// 增加一行的高度
					y += height;
					// 当前行所占字宽从这个字算起
					lineWidth = ay;
					x = 0;
				}
				g.drawChar(cs[j], x, y, Graphics.LEFT | Graphics.TOP);
				// 设置下个汉字能放的左边
				x = lineWidth;
			}
			// 下一条消息另起一行
			y += height;

			cs = null;
		}

		// Runs after every paint, which the refresh thread triggers every two seconds.
		Runtime.getRuntime().gc();
	}

	/**
	 * 启动刷新线程
	 */
	private void start() {
		// Set before the thread starts, so its first loop check already sees true.
		isRun = true;

		refreshThread = new Thread(this);
		refreshThread.start();
	}

	public void run() {
		// isRun is checked only between sleeps, so the thread can outlive stop() by up to two
		// seconds.
		while (isRun) {
			// repaint only queues a paint. The drawing itself runs later in paint.
			repaint();
			try {
				Thread.sleep(2000);
			} catch (InterruptedException ex) {
				// An interrupt ends the loop, and showSystemError then exits the application.
				stop();
				midLet.showSystemError(
					"线程运行错误:\r\n" + ex.getMessage());
			}
		}
	}

	private void stop() {
		// Lets other threads run first. It does not wait for the refresh thread to end.
		Thread.yield();

		// This only clears the flag. The thread ends after its current sleep.
		isRun = false;
	}
	/** 产生一个聊天命令数据包，发送之 */

	private void sendCSTalkCommand()
		throws Exception {
			
		//没有数据
		if (tb == null)
			return;
		// DUSER is left empty, unlike the per-user screen, which fills in the selected user. Typed
		// text is escaped so it cannot break the tags.
		String s =
			"<Body id=CSTALK><SID>"
				+ runningGameData.getMySID()
				+ "</SID><DUSER></DUSER><TALK>"
				+ escapeXml(tb.getString())
				+ "</TALK></Body>";

		RunningGameData.sendSocketCommand(s);
		s = null;
	}

	/** 转义 XML 元素内容中的特殊字符 */
	private static String escapeXml(String text) {
		// Null becomes an empty TALK element. Only &, < and > are escaped, which is enough for
		// element content but not for use inside an attribute.
		if (text == null)
			return "";
		// Example: "a<b & c" becomes "a&lt;b &amp; c".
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

	/**
	 * 撤销命令和线程的引用。
	 */
	private void destory() {
		// The commands stay attached to the canvas and the text box. Only these references are
		// dropped.
		CMD_TALK = null;
		CMD_BACK = null;
		CMD_CANCEL = null;
		CMD_SEND = null;
		refreshThread = null;
	}

}

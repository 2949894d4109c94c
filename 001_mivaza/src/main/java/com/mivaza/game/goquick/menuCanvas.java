/*
 * Draws a four-entry main menu of outlined labels over a centred background image and lets the
 * player move a highlight with the direction keys. Pressing the raw select or soft key acts on the
 * highlighted entry: the first entry opens the hall login form and the fourth shows a text alert
 * with the game rules. The highlight index is static, so it persists across instances of this
 * canvas.
 */
package com.mivaza.game.goquick;

import com.mivaza.game.hall.HallLoginForm;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
游戏主菜单：
1：登陆验证
2：注册用户
3：打开音效
4：游戏帮助
*/
public class menuCanvas extends canvas {
	/**
	 * Highlighted entry index, kept within 0 to menuItem.length - 1 by the wrap-around in
	 * keyPressed.
	 */
	static int iSelect = 0;
	int iTop;
	String[] menuItem = new String[] { "登陆验证", "注册用户", "打开音效", "游戏帮助" };
	/**
	 * The midlet is stored in a static field, so every canvas built this way shares the last one
	 * passed in.
	 */
	public menuCanvas(goQuick midLet) {
		menuCanvas.midLet = midLet;
	}

	protected void paint(Graphics g) {
			g.setColor(0x000000);
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			Image image = null;
		try {
			// The image is reloaded on each repaint; if loading fails, image stays null and only
			// the black background is drawn.
			image = Image.createImage("/resources/images/game/main.png");
		} catch (Exception e) {
		}
		
		if(image!=null)
			g.drawImage(image, getWidth()/2,(getHeight() - image.getHeight())/2,Graphics.TOP | Graphics.HCENTER);
			
		// Rows are 20 pixels apart and centred vertically; for a 200-pixel screen, iTop = (200 -
		// 80) / 2 + 12 = 72, giving rows at 72, 92, 112 and 132.
		iTop = (getHeight() - (menuItem.length) * 20) / 2 + 12;
		
			int y;
			for (int i = 0; i < menuItem.length; i++) {
				// The box starts 2 pixels above the text top, so the 18-pixel-high box frames the
				// label.
				y = iTop + i * 20 - 2;
				g.setColor(0, 0, 0);
				g.drawRect((getWidth()-60)/2, y, 60, 18);
				if (iSelect != i) {
					g.setColor(0, 0, 0);
					g.drawString(menuItem[i], getWidth()/2, iTop + i * 20,Graphics.TOP | Graphics.HCENTER);
				} else {
					g.setColor(0xffff00);
					g.drawString(menuItem[i], getWidth()/2, iTop + i * 20,Graphics.TOP | Graphics.HCENTER);
				}
			}
			// Dropping the reference and requesting collection frees the decoded image between
			// repaints.
			image = null;
			Runtime.getRuntime().gc();

	}

	protected void keyPressed(int keyCode) {
		// Both switches run for the same key, so the highlight moves before the raw key codes
		// below are checked.
		switch (this.getGameAction(keyCode)) {
		case UP:
		case LEFT:
			iSelect--;
			// Moving up from the first entry wraps to the last, for example from 0 to 3.
			if (iSelect == -1) {
				iSelect = menuItem.length - 1;
			}
			repaint();
			break;
		case DOWN:
		case RIGHT:
			iSelect++;
			if (iSelect > menuItem.length - 1)
				iSelect = 0;
			repaint();
			break;
		default:
			break;
		}
		// raw device key codes for the soft key and the select key
		switch (keyCode) {
		case -7:
		case -5:
			switch (iSelect) {
			case 0:
				goQuick.display.setCurrent(new HallLoginForm(midLet));
				break;
			case 3:
				StringBuffer buffer=new StringBuffer();
				buffer.append("◎游戏者：4人\r\n ");
				buffer.append("◎游戏目的：每位游戏者都要想方设法将自己手中的牌尽快打出去。谁先打完所有的牌，即为胜方。\r\n");
				buffer.append("◎使用牌数：一副牌的游戏使用52张牌，扣除两张王牌，每位游戏者13张牌。\r\n");
				buffer.append("◎出牌过程：发牌，第一局游戏由第一个游戏者发，以后每局游戏都由上局赢的游戏者发牌； ");
				buffer.append("每局游戏都由首先拿到黑桃3的游戏者先出牌，他可以出一张牌，也可以出几张牌，只要是正确的牌型就可以了； ");
				buffer.append("游戏者依次轮流出牌，后一家打出的牌必须比前一家打出的牌大，如没有可以弃权(Pass)；");
				buffer.append("如果其他游戏者都Pass，则最后出牌的一方可以出新的牌型；重复3-4，直到某个游戏者手中牌全部出完。\r\n");
				buffer.append("◎牌的大小：本游戏的牌点由大到小排列为：2、A、K、Q、J、10、9、8、7、6、5、4、3； ");
				buffer.append("A和2在顺子、同花顺、连对和连三同张中，如果和3和4相连，则此时A和2的牌点数最小； ");
				buffer.append("单张、对、三同张、连对、连三同张、顺子、同花顺等牌型，直接根据牌点确定大小，但要求出牌的数量必须相同； ");
				buffer.append("炸弹，如果牌张数相同，则按牌点数确定大小，否则牌张数越多越大；同花顺在相同牌张数时比顺子大；\r\n");
				buffer.append("◎牌型：单张，可以是手中的任意一张牌；对，两张牌点相同的牌，两张牌的花色可以不同；");
				buffer.append("连对，两对或两对以上相连的牌，如：33 44，99 88。注意：A和2在构成连对时可以：AA 22 33 44，JJ QQ KK AA 22，但不能QQ KK AA 22 33； 三同张，三张牌点相同的牌，三张牌的花色可以不同； ");
				buffer.append("连三同张，两个或两个以上相连的三同张牌，如：333 444，999 888。注意：A和2在构成连三同张时可以：AAA 222 333 444，JJJ QQQ KKK AAA 222，但不能QQQ KKK AAA 222 333；");
				buffer.append("顺子，五张或五张以上牌点连续的牌，花色不限。例如：3、4、5、6、7、8、9、10、J、Q、K等。注意：A、2在构成顺子时，可以A、2、3、4、5或9、10、J、Q、K、A，而不能组成J、Q、K、A、2、3这样的顺子； ");
				buffer.append("同花顺，花色相同的顺子牌；炸弹，四张或四张以上牌点相同的牌，如：4444；\r\n");
				buffer.append("◎跑得快戏积分说明（得分、加分、扣分、清零）：");
				buffer.append("四位游戏者中任何一位游戏者，先把手中的牌出完，即为胜，其余3个对手此时得负分。负方手中所剩的牌的张数为负分基数，一张没出基数乘4倍；");
				buffer.append("出牌不到1/4基数乘3倍；出牌不到1/2基数乘2倍，赢方得分为3个负方的负分之和，但记为正分。");
				// The rules text is built in pieces, and 150000 is passed as the alert's last
				// argument.
				midLet.getAlert("跑得快介绍：", buffer.toString(), 150*1000);
				buffer=null;
				break;
			}
		}
	}

}

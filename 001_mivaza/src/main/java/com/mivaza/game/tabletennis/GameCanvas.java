/*
 * Runs the table screen of a cue-ball game. It draws the table with six pockets, the balls, an
 * aiming line and stick, a power bar and a hit-point marker into an off-screen image, then copies
 * that image to the screen. Keys aim, set power and hit point, or place a free ball, and each
 * change goes out through RunningGameData. The turn status read from RunningGameData decides what
 * is allowed and what is drawn. The constructor's thread calls ballHit every 50 ms while the
 * status is 4, and backToHall stops it and swaps in a new HallCanvas.
 */
package com.mivaza.game.tabletennis;

import com.mivaza.common.util.MathUtil;
import com.mivaza.game.hall.HallCanvas;
import com.mivaza.game.hall.HallData;
import com.mivaza.game.tabletennis.item.Ball;
import com.mivaza.game.tabletennis.item.Stick;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 球桌画面：绘制球桌、球、瞄准线、球杆、力量条和击球点，并在球滚动时驱动 RunningGameData.ballHit()。
 */
public class GameCanvas extends Canvas implements Runnable, CommandListener {
	/** 瞄准线的终点 {x, y}，为 null 时在绘制时重新计算 */
	public int[] scanLineEndPosition = null;

	private TableTennis midlet = null;
	private RunningGameData runningGameData = null;
	private HallData hallData = null;
	/**
	 * Each frame is built here and copied to the screen in a single drawImage. Its size is fixed
	 * at construction, and backToHall sets it to null, which makes paint do nothing.
	 */
	private Image screenBuffer = null;
	private Image userInfoBuffer = null;
	private Stick stick = new Stick();
	/** 击球力量，即母球的初速度 */
	private int power = 0;
	/** 击球点，-2（下）到 2（上） */
	private byte hitPoint = 0;
	/**
	 * Cleared only by backToHall. The run loop checks it once per 50 ms tick.
	 */
	private boolean running = true;

	/**
	 * setCommand decides on every paint which of these are shown.
	 */
	private Command CMD_START = new Command("开始游戏", Command.SCREEN, 1);
	private Command CMD_EXIT = new Command("退出游戏", Command.EXIT, 1);
	private Command CMD_BACK = new Command("返回大厅", Command.BACK, 1);

	public GameCanvas(TableTennis midlet) {
		this.midlet = midlet;
		// 先注册画布：网络线程随时会重绘它
		runningGameData = RunningGameData.getInstance();
		runningGameData.setGameCanvas(this);
		hallData = HallData.getInstance();
		screenBuffer = Image.createImage(getWidth(), getHeight());
		generateUserInfoBuffer();
		setCommandListener(this);
		// The thread starts last, once both buffers exist.
		new Thread(this).start();
	}

	/** 自己是否可以击球（瞄准、调力量、出杆） */
	private boolean canAim() {
		// Needs the turn, a cue ball at index 0 and status 0, 1 or 5. The power bar and the key
		// handling use this same test.
		byte status = runningGameData.getStatusInOneTurn();
		return runningGameData.isMyTurn() && runningGameData.ball != null && runningGameData.ball[0] != null
				&& (status == 0 || status == 1 || status == 5);
	}

	/** 自己是否在放自由球 */
	private boolean isPlacingBall() {
		return runningGameData.isMyTurn() && runningGameData.getStatusInOneTurn() == 7;
	}

	public void clearScanLineEndPosition() {
		scanLineEndPosition = null;
	}

	/**
	 * 让母球瞄准下一个目标球
	 */
	public void countNextScanLineAngle() {
		Ball[] ball = runningGameData.ball;
		byte target = runningGameData.getNextTargetBall();
		if (ball == null || ball[0] == null || ball[target] == null) {
			return;
		}
		int dx = ball[target].getXPosition() - ball[0].getXPosition();
		int dy = ball[0].getYPosition() - ball[target].getYPosition();
		// 取最接近连线方向的整数角度：沿连线的分量为正，垂直分量最小
		int best = ball[0].getAngle();
		// Tries every whole degree. along is the dot product with the direction, positive when the
		// target lies ahead, and error is the cross product, which grows with the target's
		// distance off that line. dy is flipped because screen y grows downward. Example: a target
		// 50 px straight right gives dx 50 and dy 0, and angle 0 has along > 0 and error 0, so 0
		// wins.
		long bestError = Long.MAX_VALUE;
		for (int angle = -179; angle <= 180; angle++) {
			long along = (long) dx * MathUtil.cos(angle) + (long) dy * MathUtil.sin(angle);
			long error = Math.abs((long) dx * MathUtil.sin(angle) - (long) dy * MathUtil.cos(angle));
			// If the target sits exactly on the cue ball, along is never positive and the current
			// angle is kept.
			if (along > 0 && error < bestError) {
				best = angle;
				bestError = error;
			}
		}
		ball[0].setAngle(best);
		// Makes paintAim trace the line again for the new angle.
		scanLineEndPosition = null;
	}

	/**
	 * 沿母球的角度求瞄准线终点：碰到球桌边或其他球为止
	 */
	private int[] countScanLineEndPosition() {
		Ball[] ball = runningGameData.ball;
		int size = runningGameData.getBallSize();
		int[] end = {ball[0].getXPosition(), ball[0].getYPosition()};
		// Steps one pixel at a time from one ball size out, which skips the cue ball's own disc,
		// up to 399 pixels. If nothing is met, the last point is returned.
		for (int distance = size; distance < 400; distance++) {
			end[0] = ball[0].getXPosition() + MathUtil.div(distance * MathUtil.cos(ball[0].getAngle()), MathUtil.MULTIPLE);
			end[1] = ball[0].getYPosition() - MathUtil.div(distance * MathUtil.sin(ball[0].getAngle()), MathUtil.MULTIPLE);
			if (end[0] <= runningGameData.getTableAreaStartX() || end[0] >= runningGameData.getTableAreaEndX()
					|| end[1] <= runningGameData.getTableAreaStartY() || end[1] >= runningGameData.getTableAreaEndY()) {
				return end;
			}
			for (int i = 1; i < ball.length; i++) {
				// Starts at 1 to skip the cue ball. The endpoint is tested as a ball of the same
				// size, so the line stops where the cue ball would first touch another ball.
				if (ball[i] != null && MathUtil.isCircleCut(end, new int[]{ball[i].getXPosition(), ball[i].getYPosition()}, size / 2, size / 2)) {
					return end;
				}
			}
		}
		return end;
	}

	/**
	 * 把双方的名字、状态和当前击球方画进用户信息区的图片
	 */
	public void generateUserInfoBuffer() {
		int width = runningGameData.getUserInfoAreaEndX() - runningGameData.getUserInfoAreaStartX();
		int height = runningGameData.getUserInfoAreaEndY() - runningGameData.getUserInfoAreaStartY();
		// A new image is built on every call and swapped in only when complete.
		Image buffer = Image.createImage(width, height);
		Graphics g = buffer.getGraphics();
		g.setColor(0x00204020);
		g.fillRect(0, 0, width, height);
		for (int i = 0; i < 2; i++) {
			int sid = runningGameData.getPlayerInfo(i)[0];
			// Seats whose SID is negative are skipped.
			if (sid < 0) {
				continue;
			}
			String state = "";
			switch (runningGameData.getUserST(sid)) {
				case 10:
					state = "(已开始)";
					break;
				case 11:
				case 12:
					state = runningGameData.getCurrentTurnSID() == sid ? "(击球)" : "";
					break;
			}
			// The player whose turn it is is drawn in yellow and the other in white. Seat 0 is
			// left-aligned and seat 1 right-aligned.
			g.setColor(runningGameData.getCurrentTurnSID() == sid ? 0x00FFFF00 : 0x00FFFFFF);
			g.drawString(hallData.getUCN(sid) + state, i == 0 ? 2 : width - 2, 2, Graphics.TOP | (i == 0 ? Graphics.LEFT : Graphics.RIGHT));
		}
		userInfoBuffer = buffer;
	}

	protected void paint(Graphics g) {
		if (screenBuffer == null) {
			return;
		}
		setCommand();
		// 球滚动时双方信息不变，不必每帧重画
		if (runningGameData.getStatusInOneTurn() != 4) {
			generateUserInfoBuffer();
		}
		Graphics b = screenBuffer.getGraphics();
		b.setColor(0x00000000);
		b.fillRect(0, 0, getWidth(), getHeight());
		b.drawImage(userInfoBuffer, runningGameData.getUserInfoAreaStartX(), runningGameData.getUserInfoAreaStartY(), Graphics.TOP | Graphics.LEFT);
		paintTable(b);
		Ball[] ball = runningGameData.ball;
		if (ball != null) {
			int half = runningGameData.getBallSize() / 2;
			for (int i = 0; i < ball.length; i++) {
				if (ball[i] != null) {
					b.drawImage(ball[i].getBallImage(), ball[i].getXPosition() - half, ball[i].getYPosition() - half, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		byte status = runningGameData.getStatusInOneTurn();
		// Unlike canAim, this does not check whose turn it is. Both sides see the aim line and
		// stick, but only the shooter sees the power bar.
		if (ball != null && ball[0] != null && (status == 0 || status == 1 || status == 5)) {
			paintAim(b);
		}
		if (canAim()) {
			paintPowerAndHitPoint(b);
		}
		// Placing a free ball overrides everything. With no balls yet and own status 10, the
		// waiting text is shown. Otherwise the stick message is shown, or nothing if it is null.
		String message = runningGameData.getStickFinishMessage();
		if (isPlacingBall()) {
			message = "请放置母球，按确定键完成";
		} else if (ball == null) {
			message = runningGameData.getUserST(hallData.getSID()) == 10 ? "等待对手开始" : message;
		}
		b.setColor(0x00FFFFFF);
		b.drawString(message == null ? "" : message, getWidth() / 2, getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
		g.drawImage(screenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	private void paintTable(Graphics g) {
		int startX = runningGameData.getTableAreaStartX();
		int startY = runningGameData.getTableAreaStartY();
		int endX = runningGameData.getTableAreaEndX();
		int endY = runningGameData.getTableAreaEndY();
		g.setColor(0x00806030);
		// Draws a 4-pixel rim around the felt.
		g.fillRect(startX - 4, startY - 4, endX - startX + 8, endY - startY + 8);
		g.setColor(0x00107030);
		g.fillRect(startX, startY, endX - startX, endY - startY);
		int hole = runningGameData.getHoleSize();
		int middleX = startX + (endX - startX) / 2;
		// Four corner pockets, plus one at the middle of the top edge and one at the middle of the
		// bottom edge.
		int[][] holes = {{startX, startY}, {middleX, startY}, {endX, startY}, {startX, endY}, {middleX, endY}, {endX, endY}};
		g.setColor(0x00000000);
		for (int i = 0; i < holes.length; i++) {
			g.fillArc(holes[i][0] - hole / 2, holes[i][1] - hole / 2, hole, hole, 0, 360);
		}
	}

	private void paintAim(Graphics g) {
		Ball cue = runningGameData.ball[0];
		if (scanLineEndPosition == null) {
			scanLineEndPosition = countScanLineEndPosition();
		}
		g.setColor(0x00FFFFFF);
		g.setStrokeStyle(Graphics.DOTTED);
		g.drawLine(cue.getXPosition(), cue.getYPosition(), scanLineEndPosition[0], scanLineEndPosition[1]);
		g.setStrokeStyle(Graphics.SOLID);
		// 球杆在母球的另一侧
		stick.setAngle((540 - cue.getAngle()) % 360);
		stick.paintStick(g);
	}

	private void paintPowerAndHitPoint(Graphics g) {
		int startX = runningGameData.getPowerBarStartX();
		int startY = runningGameData.getPowerBarStartY();
		int width = runningGameData.getPowerBarEndX() - startX;
		int height = runningGameData.getPowerBarEndY() - startY;
		g.setColor(0x00FF0000);
		// Multiplying before dividing keeps the fraction: width 60, power 5 and maxSpeed 20 give
		// 15 pixels.
		g.fillRect(startX, startY, width * power / RunningGameData.maxSpeed, height);
		g.setColor(0x00FFFFFF);
		g.drawRect(startX, startY, width, height);
		int size = runningGameData.getChoiceBallSize();
		int x = runningGameData.getChoiceBallCentralX();
		int y = runningGameData.getChoiceBallCentralY();
		g.fillArc(x - size / 2, y - size / 2, size, size, 0, 360);
		g.setColor(0x00FF0000);
		// Each hit-point step moves the dot by size / 5. With size 20, hitPoint 2 puts it 8 pixels
		// above the centre and -2 puts it 8 below.
		int pointY = y - hitPoint * size / 5;
		g.fillArc(x - 2, pointY - 2, 4, 4, 0, 360);
	}

	private void setCommand() {
		byte status = runningGameData.getStatusInOneTurn();
		// Statuses 8 and 9 count as game over here.
		boolean over = status == 8 || status == 9;
		// Start is offered only when isDownByUser() is false, own status is 3 and the game is not
		// over.
		if (!runningGameData.isDownByUser() && runningGameData.getUserST(hallData.getSID()) == 3 && !over) {
			addCommand(CMD_START);
		} else {
			removeCommand(CMD_START);
		}
		if (over) {
			removeCommand(CMD_EXIT);
			// Once the game is over, Exit gives way to Back, which returns to the hall without
			// sending anything.
			addCommand(CMD_BACK);
		} else {
			addCommand(CMD_EXIT);
		}
	}

	protected void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);
		Ball cue = runningGameData.ball == null ? null : runningGameData.ball[0];
		if (isPlacingBall() && cue != null) {
			// Arrows move the cue ball 2 pixels. The move is applied only if the whole ball stays
			// strictly inside the table area.
			int x = cue.getXPosition() + (action == RIGHT ? 2 : action == LEFT ? -2 : 0);
			int y = cue.getYPosition() + (action == DOWN ? 2 : action == UP ? -2 : 0);
			int half = runningGameData.getBallSize() / 2;
			if (x - half > runningGameData.getTableAreaStartX() && x + half < runningGameData.getTableAreaEndX()
					&& y - half > runningGameData.getTableAreaStartY() && y + half < runningGameData.getTableAreaEndY()) {
				cue.setXPosition(x);
				cue.setYPosition(y);
				runningGameData.ballPosition[0][0] = x;
				runningGameData.ballPosition[0][1] = y;
				runningGameData.putBallInArea((byte) 0);
			}
			// Every key pressed while placing sends the position, with 1 for FIRE and 0 for other
			// keys, even when the move was refused.
			try {
				if (action == FIRE) {
					runningGameData.sendCFreeBallPosition(1);
					// Status 1 lets aiming start, with the cue already pointed at the next target
					// ball.
					runningGameData.setStatusInOneTurn((byte) 1);
					countNextScanLineAngle();
				} else {
					runningGameData.sendCFreeBallPosition(0);
				}
			} catch (Exception e) {
				midlet.showSystemError("请求发送失败，可能是网络连接已经断开。");
			}
			repaint();
			return;
		}
		if (!canAim()) {
			return;
		}
		try {
			switch (action) {
				case LEFT:
				case RIGHT:
					// 角度保持在 -179 到 180
					int angle = cue.getAngle() + (action == LEFT ? 1 : -1);
					cue.setAngle(angle > 180 ? angle - 360 : angle <= -180 ? angle + 360 : angle);
					scanLineEndPosition = null;
					// Each degree of aim is sent as it changes. Power and hit point are sent only
					// with the shot.
					runningGameData.sendCStickMoveCommand(cue.getAngle());
					break;
				case UP:
					power = Math.min(power + 1, RunningGameData.maxSpeed);
					break;
				case DOWN:
					power = Math.max(power - 1, 0);
					break;
				case FIRE:
					// A shot with zero power is ignored, with no repaint.
					if (power == 0) {
						return;
					}
					// The balls and the cue ball are set up before status 4 is set, because the
					// run thread starts calling ballHit as soon as it sees 4.
					runningGameData.initBallForOneTurn();
					cue.setSpeed(power);
					cue.setHitPoint(hitPoint);
					cue.setLastHitBallNumber((byte) -1);
					runningGameData.sendCStartHitCommand(cue.getAngle(), hitPoint, power);
					runningGameData.setStatusInOneTurn((byte) 4);
					break;
				default:
					// Reached only for keys whose game action matches none of the cases above. Key
					// 2 raises the hit point and key 8 lowers it, within -2 to 2.
					if (keyCode == KEY_NUM2 || keyCode == KEY_NUM8) {
						hitPoint = (byte) Math.max(-2, Math.min(2, hitPoint + (keyCode == KEY_NUM2 ? 1 : -1)));
					}
			}
		} catch (Exception e) {
			midlet.showSystemError("请求发送失败，可能是网络连接已经断开。");
		}
		repaint();
	}

	public void commandAction(Command c, Displayable d) {
		try {
			if (c == CMD_START) {
				runningGameData.sendCStartPlayCommand();
			}
			if (c == CMD_EXIT && runningGameData.isDownByUser()) {
				// 旁观者离开后不会再收到本桌的消息，直接回大厅
				runningGameData.sendCByUserExit();
				backToHall();
			} else if (c == CMD_EXIT) {
				// After sending exit the player stays on this screen.
				runningGameData.sendCGameExitCommand();
			}
		} catch (Exception e) {
			midlet.showSystemError("请求发送失败，可能是网络连接已经断开。");
		}
		// Handled outside the try because Back sends nothing.
		if (c == CMD_BACK) {
			backToHall();
		}
	}

	/**
	 * 释放游戏数据，回到新的大厅画面
	 */
	private void backToHall() {
		running = false;
		screenBuffer = null;
		// The run thread stops within one tick of running being cleared. Game data is destroyed
		// before the new HallCanvas is built, registered with HallData and shown.
		runningGameData.destory();
		HallCanvas hallCanvas = new HallCanvas(midlet);
		hallData.setHallCanvas(hallCanvas);
		midlet.setCurrentDisplay(hallCanvas);
	}

	/**
	 * 球滚动时（状态4）推进一步并重绘
	 */
	public void run() {
		while (running) {
			// Does at most one ballHit step per 50 ms, about 20 a second, and only while the
			// status is 4 and balls exist.
			if (runningGameData.getStatusInOneTurn() == 4 && runningGameData.ball != null) {
				runningGameData.ballHit();
				repaint();
			}
			try {
				Thread.sleep(50);
			} catch (Exception e) {
			}
		}
	}
}

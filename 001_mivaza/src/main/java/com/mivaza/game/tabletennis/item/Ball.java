/*
 * Holds one numbered ball's state: position in hundredths of a pixel, direction angle, a
 * non-negative speed, area and hit bookkeeping, and its image. Setters take whole pixels and
 * getters round back to pixels, while move advances the stored position along the angle using
 * MathUtil trig values scaled by 10000. currentHitBall gains one bit per ball struck until
 * clearHitBall resets it.
 */
package com.mivaza.game.tabletennis.item;

import com.mivaza.common.util.MathUtil;
import com.mivaza.game.tabletennis.RunningGameData;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 球类
 */
public class Ball {
    
	//位置
	private int xPosition;
	private int yPosition;
	
	//球飞进的角度
	private int angle = 0;
	//球飞进的速率
	private int speed;
	//上一次撞球的球号
	private byte lastHitBallNumber;
	//上一次撞球的点
	private byte hitPoint; 
	//当前击中的球(二进制位，最高位为0号球，最低位为9号球)
	private int currentHitBall;
	//当前所在桌面范围
	private byte areaNumber;
	//小球的图片
	private Image ballImage;
	//编号0-9
	private byte number;
	
	private RunningGameData runningGameData = null;

	/**
	 * Starts with no last hit ball (-1), no area (-1), and a blank mutable ballSize square image
	 * from the shared RunningGameData, which generateBallImage later draws into.
	 */
	public Ball(){
		currentHitBall = 0;
		lastHitBallNumber = -1;
		hitPoint = 0;
		areaNumber = -1;
		ballImage = null;
		//获取运行态数据
		runningGameData = RunningGameData.getInstance();
		ballImage = Image.createImage(runningGameData.getBallSize(), runningGameData.getBallSize());
	}
	
	/**
	 * 清除当前击中球的记录
	 */
	public void clearHitBall(){
		this.currentHitBall = 0;
	}
	
	/**
	 * 根据号码生成球的图片
	 */
	public void generateBallImage(){
		Graphics ballImageG = ballImage.getGraphics();
		Image image = null;
		try{
			image = Image.createImage("/resources/images/tabletennis/ball.png");
		}catch(Exception e){ }
		// The sheet holds ten faces side by side, so shifting left by a tenth of its width per
		// number puts that face at the origin and the ball image clips the rest; with a
		// 100-pixel-wide sheet, number 3 draws at x -30.
		ballImageG.drawImage(image, 0 - image.getWidth() * number / 10, 0, Graphics.TOP | Graphics.LEFT);
		image = null;
	}

	//Getter and Setter Methods

	public int getAngle() {
		return angle;
	}

	public byte getAreaNumber() {
		return areaNumber;
	}
	
	public Image getBallImage() {
		return ballImage;
	}

	public int getCurrentHitBall() {
		return currentHitBall;
	}
	
	public byte getHitPoint() {
		return hitPoint;
	}

	public byte getLastHitBallNumber() {
		return lastHitBallNumber;
	}
	
	public byte getNumber() {
		return number;
	}
	
	/**
	 * 根据角度计算余弦方向分速度（四舍五入）
	 * @param angle
	 * @return
	 */
	public int getPlumbSpeed(int angle){
		if(speed == 0){
			return 0;
		}
		// Trig values are scaled by 10000 and MathUtil.div rounds the result half away from zero,
		// e.g. speed 3 times 5000 gives 15000, which becomes 2, and -15000 becomes -2.
		return MathUtil.div(speed * MathUtil.cos(angle), 10000L);
	}
	
	public int getSpeed() {
		return speed;
	}

	/**
	 * 根据角度计算正弦方向分速度（四舍五入）
	 * @param angle
	 * @return
	 */
	public int getTangentSpeed(int angle){
		if(speed == 0){
			return 0;
		}
		return MathUtil.div(speed * MathUtil.sin(angle), 10000L);
	}

	public int getXPosition() {
		int realXPosition = xPosition / 100;
		// Rounds the stored hundredths half up: 1250 gives 12 plus 1, so 13; for -1250 the
		// remainder is -50, so the result stays -12.
		if(xPosition % 100 >= 50){
			realXPosition += 1;
		}
		return realXPosition;
	}
	
	public int getYPosition() {
		int realYPosition = yPosition / 100;
		if(yPosition % 100 >= 50){
			realYPosition += 1;
		}
		return realYPosition;
	}
	
	/**
	 * 球按当前角度移动
	 * @param pixel 本次移动的像素数
	 */
	public void move(int pixel){
		//如果移动量为0则不用移动
		if(pixel == 0){
			return;
		}
		//位置以100倍精度保存，三角函数值为10000倍
		int intSpeed = pixel * 100;
		//取得像素增量
		int addX = intSpeed * MathUtil.cos(angle);
		// Integer division truncates toward zero and leaves the step in hundredths: pixel 2 with
		// cos 5000 gives 200*5000/10000 = 100, one pixel.
		addX /= 10000;
		int addY = intSpeed * MathUtil.sin(angle);
		addY /= 10000;
		//获得实际位置
		xPosition += addX;
		// y is subtracted because screen y grows downward, so a positive sine moves the ball up.
		yPosition -= addY;
	}
	
	public void setAngle(int angle) {
		this.angle = angle;
	}

	public void setAreaNumber(byte areaNumber) {
		this.areaNumber = areaNumber;
	}

	/**
	 * 以二进制位记录当前撞击的球号
	 * @param ballNumber
	 */
	public void setCurrentHitBall(byte ballNumber) {
		// Ball 0 sets 0x0200 and ball 9 sets 0x0001, so hitting 0 and 9 gives 0x0201; numbers
		// outside 0-9 change nothing.
		switch(ballNumber){
			case 0: this.currentHitBall = this.currentHitBall | 0x0200;break;
			case 1: this.currentHitBall = this.currentHitBall | 0x0100;break;
			case 2: this.currentHitBall = this.currentHitBall | 0x0080;break;
			case 3: this.currentHitBall = this.currentHitBall | 0x0040;break;
			case 4: this.currentHitBall = this.currentHitBall | 0x0020;break;
			case 5: this.currentHitBall = this.currentHitBall | 0x0010;break;
			case 6: this.currentHitBall = this.currentHitBall | 0x0008;break;
			case 7: this.currentHitBall = this.currentHitBall | 0x0004;break;
			case 8: this.currentHitBall = this.currentHitBall | 0x0002;break;
			case 9: this.currentHitBall = this.currentHitBall | 0x0001;break;
		}
	}
	
	public void setHitPoint(byte hitPoint) {
		this.hitPoint = hitPoint;
	}
	
	public void setLastHitBallNumber(byte ballNumber) {
		this.lastHitBallNumber = ballNumber;
	}
	
	public void setNumber(byte number) {
		this.number = number;
	}
	
	public void setSpeed(int speed) {
		// Speed is kept as a magnitude; direction comes only from angle.
		this.speed = MathUtil.abs(speed);
	}
	
	public void setXPosition(int xPosition) {
		this.xPosition = xPosition * 100;
	}
	
	public void setYPosition(int yPosition) {
		this.yPosition = yPosition * 100;
	}
}

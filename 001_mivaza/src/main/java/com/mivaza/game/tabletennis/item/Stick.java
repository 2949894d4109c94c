/*
 * Draws the cue as a line along angle from ball 0 in RunningGameData, starting half a ball size
 * from that ball's position and ending 200 pixels from it. Offsets come from MathUtil's COS and
 * SIN tables, scaled by 10000 and indexed directly by angle, so angle must be a valid index into
 * both.
 */
package com.mivaza.game.tabletennis.item;

import com.mivaza.common.util.MathUtil;
import com.mivaza.game.tabletennis.RunningGameData;

import javax.microedition.lcdui.Graphics;

/**
 * 球杆类
 */
public class Stick {
    
	//角度
	private int angle;

	/**
	 * 计算球杆起始点位置
	 * @return 返回数组，0索引x位置 1索引y位置
	 */
	private int[] countStickStartPosition(){
		RunningGameData runningGameData = RunningGameData.getInstance();
		int[] stickStartPosition = {0, 0};
		//距离中心
		int distanceCentre = runningGameData.getBallSize() / 2;
		//计算坐标
		stickStartPosition[0] = runningGameData.ball[0].getXPosition() + MathUtil.div(distanceCentre * MathUtil.COS[angle], 10000L);   
		// The sine offset is added to y here, while Ball.move subtracts its sine term.
		stickStartPosition[1] = runningGameData.ball[0].getYPosition() + MathUtil.div(distanceCentre * MathUtil.SIN[angle], 10000L);
		return stickStartPosition;
	}
	
	/**
	 * 计算球杆末点位置
	 * @return
	 */
	private int[] countStickEndPosition(){
		RunningGameData runningGameData = RunningGameData.getInstance();
		int[] stickEndPosition = {0, 0};
		//距离中心
		int distanceCentre = 200;
		//计算坐标
		stickEndPosition[0] = runningGameData.ball[0].getXPosition() + MathUtil.div(distanceCentre * MathUtil.COS[angle], 10000L);   
		stickEndPosition[1] = runningGameData.ball[0].getYPosition() + MathUtil.div(distanceCentre * MathUtil.SIN[angle], 10000L);
		return stickEndPosition;
	}
	
	/**
	 * 获取角度
	 * @return
	 */
	public int getAngle() {
		return angle;
	}
	
	/**
	 * 画球杆
	 * @param g
	 */
	public void paintStick(Graphics g){
		g.setColor(0x009A743E);
		//球杆起始位置位置
		int[] stickStartPosition = countStickStartPosition();
		int[] stickEndPosition = countStickEndPosition();
		g.drawLine(stickStartPosition[0], stickStartPosition[1], stickEndPosition[0], stickEndPosition[1]);
	}
	
	/**
	 * 设置角度
	 * @param angle
	 */
	public void setAngle(int angle) {
		this.angle = angle;
	}
}

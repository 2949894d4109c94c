/*
 * Persists two game settings, difficulty and sound switch, in a MIDP record store as decimal text,
 * with record 1 for difficulty and record 2 for sound, and mirrors them in public static fields
 * that start at 1 and 0. initSetupData must run first: on an empty store it writes the field
 * defaults, otherwise it loads the saved values into the fields. Each setter overwrites its record
 * and updates the field only after the write succeeds, so a failed write leaves the field as it
 * was.
 */
package com.mivaza.game.tabletennis.data;

import com.mivaza.game.tabletennis.TableTennis;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * 游戏设置数据读写器
 */
public class SetupData {

	//RMS记录存储名
	private static String RMS_NAME = "MivaZa_TableTennis_SetupData";
	
	//难度级别
	public static int HARD_LEVEL = 1;
	
	//声音开关
	public static int SOUND_SWITCH = 0;
	
	/**
	 * 初始化游戏数据
	 */
	private static void initData(MIDlet midlet) {
		RecordStore rs = null;
		try{
			rs = RecordStore.openRecordStore(RMS_NAME, true);
			//写入默认值：记录1为难度，记录2为声音开关
			rs.addRecord((HARD_LEVEL + "").getBytes(), 0, (HARD_LEVEL + "").length());
			// Records are added in this order so a new store gives difficulty ID 1 and sound ID 2,
			// the IDs that readData and the setters use.
			rs.addRecord((SOUND_SWITCH + "").getBytes(), 0, (SOUND_SWITCH + "").length());
			
		}catch(Exception e){
			((TableTennis)midlet).showErrorScreen("系统错误", "初始化游戏数据失败！");
			return;
		}finally{
			try{
				// If opening failed, rs is still null and the exception from this call is
				// swallowed by the empty catch.
				rs.closeRecordStore();
			}catch(Exception e){}
		}
	}
	
	/**
	 * 初始化游戏设置（如果没有记录则写入默认值，否则读取已保存的设置）
	 */
	public static void initSetupData(MIDlet midlet) {
		RecordStore rs = null;
		try{
			rs = RecordStore.openRecordStore(RMS_NAME, true);
			if(rs.getNumRecords() == 0){
				initData(midlet);
			}else{
				readData(midlet);
			}
		}catch(Exception e){
			((TableTennis)midlet).showErrorScreen("系统错误", "初始化游戏数据失败！");
			return;
		}finally{
			try{
				rs.closeRecordStore();
			}catch(Exception e){}
		}
	}
	
	/**
	 * 读取游戏设置数据
	 * @param midlet
	 */
	private static void readData(MIDlet midlet){
		RecordStore rs = null;
		try{
			rs = RecordStore.openRecordStore(RMS_NAME, true);
			HARD_LEVEL = Integer.parseInt(new String(rs.getRecord(1)));
			SOUND_SWITCH = Integer.parseInt(new String(rs.getRecord(2)));
			
		}catch(Exception e){
			((TableTennis)midlet).showErrorScreen("系统错误", "初始化游戏数据失败！");
			return;
		}finally{
			try{
				rs.closeRecordStore();
			}catch(Exception e){}
		}
	}
	
	/**
	 * 设置游戏难度
	 * @param hardLevel
	 * @throws Exception
	 */
	public static void setHardLevel(int hardLevel) throws Exception{
		RecordStore rs = null;
		try{
			rs = RecordStore.openRecordStore(RMS_NAME, true);
			rs.setRecord(1, (hardLevel + "").getBytes(), 0, (hardLevel + "").length());
			
		}catch(Exception e){
			throw e;
		}finally{
			try{
				rs.closeRecordStore();
			}catch(Exception e){}
		}
		//保存设置
		HARD_LEVEL = hardLevel;
	}
	
	/**
	 * 设置声音开关状态
	 * @param soundSwitch
	 * @throws Exception
	 */
	public static void setSoundSwitch(int soundSwitch) throws Exception{
		RecordStore rs = null;
		try{
			rs = RecordStore.openRecordStore(RMS_NAME, true);
			rs.setRecord(2, (soundSwitch + "").getBytes(), 0, (soundSwitch + "").length());
			
		}catch(Exception e){
			throw e;
		}finally{
			try{
				rs.closeRecordStore();
			}catch(Exception e){}
		}
		//保存设置
		SOUND_SWITCH = soundSwitch;
	}
}

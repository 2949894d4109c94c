/*
 * Keeps the client-side state of one four-seat card table and turns it into both outgoing commands
 * and screen drawing. A single shared instance registers with HallData as its data-package
 * listener, reads layout numbers from a bundled config resource, and copies each seat's SID and
 * status from the hall. Server messages arrive through processData and are dispatched by name to
 * handlers that update the hand, each seat's last play, remaining-card counts and the turn
 * pointers, then ask the gameCanvas to repaint. The send methods build tagged command bodies that
 * go out through HallData, and the draw methods render from the same fields. setGameCanvas must be
 * called before any repainting message arrives, and releaseGameCanvasResources tears everything
 * down and clears the shared instance.
 */
package com.mivaza.game.goquick;

import com.mivaza.common.util.ArrayUtil;
import com.mivaza.common.util.StringUtil;
import com.mivaza.game.common.net.IDataPackageListener;
import com.mivaza.game.hall.HallData;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 进入游戏后的数据
 * 
 */
public class RunningGameData implements IDataPackageListener {

	/**
	 * Default screen size used by every draw method for centring and placement; the fields are
	 * static and not final, so the value can be changed.
	 */
	protected static int SCREEN_W = 128;// 屏幕宽
	protected static int SCREEN_H = 128;// 屏幕高
	/**
	 * getCardType returns one of these bases plus the rank (code / 4) of the first card, e.g. a
	 * pair of rank 7 scores 807; the bases are 100 apart and ranks stay below 14, so kinds never
	 * overlap.
	 */
	protected static final int LORD_TYPE_BOMB = 1000;// Bomb
	protected static final int LORD_TYPE_ONECARD = 900;// 单张
	protected static final int LORD_TYPE_TWOCARD = 800;// 对子
	protected static final int LORD_TYPE_THREECARD = 700;// 三条
	protected static final int LORD_TYPE_SAMEONEARRANGE = 600;// 同花顺
	protected static final int LORD_TYPE_ONEARRANGE = 500;// 顺子
	protected static final int LORD_TYPE_TWOARRANGE = 400;// 连对
	protected static final int LORD_TYPE_THREEARRANGE = 300;// 三顺
	/**
	 * Own login SID, cached on first use by getMySID; 0 means it has not been fetched yet.
	 */
	private int SID = 0;// 登陆用户SID
	/**
	 * Seat index 0..3 the table is viewed from, set by setMyDir: own seat, or the watched user's
	 * seat while spectating.
	 */
	private byte DIR = 0;// 游戏方位
	protected int BGCOLOR = 0;// 背景色
	protected int CARD_UNIT_W = 0;// 单张牌宽
	protected int CARD_UNIT_H = 0;// 单张牌高
	/**
	 * Horizontal step between overlapping cards; a row of n cards is (n - 1) * CARD_OFFSET +
	 * CARD_UNIT_W wide.
	 */
	protected int CARD_OFFSET = 0;// 多张牌重叠宽
	protected int PLAY_TIMEOUT = 60;// 超时时间
	protected boolean PLAY_NEW = false;// true为新手
	/**
	 * playerInfo[seat][0] is the seat's SID and playerInfo[seat][1] its status; drawing reads 21
	 * as the flag marker, 22 as in play, 23 as the pass marker, and doSGameOver sets 24.
	 */
	protected int[][] playerInfo = null;// 玩家的游戏数据信息
	// 游戏用户的准备、早退信息。当玩家早退、或者从大厅进入游戏房间时，游戏用户的信息时由大厅中得知，而不是由游戏Server端获取，因此游戏用户的ST会有滞后	
	private String lookOnInfo = "";// 旁观/等待	
	/**
	 * Per seat, the last played cards as two-digit codes: an empty string is a pass and null is
	 * nothing to show; after game over each entry holds that seat's remaining hand.
	 */
	private String[] cardInfo = null;// 用户已经抓出的牌
	private int[] playScore = null;// 积分
	/**
	 * Own hand as card codes, sorted in descending order by getCard.
	 */
	private int[] cardList = null;// 用户手中的牌
	/**
	 * Selection bitmask over the hand: bit i set means hand[i] is chosen; it is static, so every
	 * instance shares it.
	 */
	protected static int cardPOP = 0;// 用户自己的出牌信息
	protected byte cardCursor = 0;// 光标位置
	/**
	 * SID whose play was last reported; drawPop uses it to decide whose cursor strip to clear.
	 */
	protected int CurrentPopUser = -1;// 当前进牌用户的SID
	/**
	 * SID the server named to play next.
	 */
	protected int NextPopUser = -1;// 下次出牌的用户SID
	/**
	 * SID of the last seat that actually put cards down; when it equals NextPopUser everyone else
	 * has passed, and drawPop hides the previous plays.
	 */
	protected int LastPopUser = -1;// 最后出牌的用户SID
	/**
	 * Cards left per seat: set to 13 on each deal and reduced by every play.
	 */
	private byte[] remanentCardNum = null;// 每个用户的剩余牌数	
	/**
	 * Chat lines with the newest at index 0, capped at 20 by addChat.
	 */
	private Vector chatHistory = null;// 聊天信息
	private boolean isMyTurn = false;// 是否轮到自己出牌
	
	/**
	 * Shared instance; releaseGameCanvasResources sets it back to null, so the next getInstance
	 * builds a fresh one.
	 */
	private static RunningGameData runningGameData = null;
	private HallData hallData = null;// 全局数据
	private gameCanvas gameCanvas = null;// 游戏桌	
	
	/**
	 * Synchronized, so two threads racing on the first call still get one instance.
	 */
	public static synchronized RunningGameData getInstance() {
		if (runningGameData == null)
			runningGameData = new RunningGameData();

		return runningGameData;
	}

	/**
	 * Private so the only way to get an instance is getInstance, whose first call runs init.
	 */
	private RunningGameData() {
		init();
	}

	/**
	 * Registers with the hall first, then loads the layout config and seat data; setMyDir comes
	 * last because it relies on the hall's view of the table.
	 */
	public void init() {
		// 获取全局数据
		hallData = HallData.getInstance();
		hallData.registerGameDataProcessor(this);

		// 玩家牌和分数
		cardInfo = new String[4];// 为四副牌分配内存
		playScore = new int[4];// 为四个人赋分
		remanentCardNum = new byte[4];// 初始化四个用户剩余的牌数
		// 获取游戏的参数配置信息
        InputStream isData = getClass().getResourceAsStream("/resources/config/data.px");
        // The resource is read 20 bytes at a time, and each pass appends only iResult characters,
        // so leftovers from an earlier, fuller read are not repeated.
        byte[] dataBuffer = new byte[20];
        int iResult = 0;
        StringBuffer strDownLoad = new StringBuffer();
        try {
            while ((iResult = isData.read(dataBuffer, 0, dataBuffer.length)) != -1) {
                strDownLoad.append(ArrayUtil.byteArrayToCharArray(dataBuffer), 0, iResult);
            }
            isData.close();
        } catch (IOException e) {
        }
        //解析数据
        String strData = strDownLoad.toString();
        isData = null;
        // An IOException is ignored and whatever text was read so far is parsed; each of the five
        // keys must be present and end with ';', or parsing throws.
        BGCOLOR = Integer.parseInt(getConfigData("Game.BGCOLOR=", strData));
        CARD_UNIT_W = Integer.parseInt(getConfigData("Game.CARD_UNIT_W=", strData));
        CARD_UNIT_H = Integer.parseInt(getConfigData("Game.CARD_UNIT_H=", strData));
        CARD_OFFSET = Integer.parseInt(getConfigData("Game.CARD_OFFSET=", strData));
        PLAY_TIMEOUT = Integer.parseInt(getConfigData("Game.PLAY_TIMEOUT=", strData));
        strDownLoad=null;strData=null;dataBuffer=null;

		/*玩家的基本信息*/
		int[][] playInfos = hallData.getTUser(hallData.getMyTID());
		// Columns 1 and 2 of each of the four hall rows become the seat's SID and status here.
		playerInfo = new int[4][2];
		playerInfo[0][0] = playInfos[0][1];
		playerInfo[0][1] = playInfos[0][2];
		playerInfo[1][0] = playInfos[1][1];
		playerInfo[1][1] = playInfos[1][2];
		playerInfo[2][0] = playInfos[2][1];
		playerInfo[2][1] = playInfos[2][2];
		playerInfo[3][0] = playInfos[3][1];
		playerInfo[3][1] = playInfos[3][2];
		playInfos = null;
		// Must come after playerInfo exists, since getSID and the draw code index playerInfo by
		// DIR.
		setMyDir();
	}

	/**
	 * 获取配置文件的数据项
	 */
	private String getConfigData(String tag, String allData) {
		// Example: in "Game.BGCOLOR=255;Game.CARD_UNIT_W=10;" the tag "Game.BGCOLOR=" starts at 0,
		// the first ';' after it ends the value, and trim gives "255".
		int start = allData.indexOf(tag);
		int end = allData.indexOf(";", start);
		return allData.substring(start + tag.length(), end).trim();
	}

	// /////////////////////下面代码主要用于发送CS命令//////////////////////
	public static void sendSocketCommand(String message) throws Exception {
		// Thin pass-through; any exception from HallData reaches the caller.
		HallData.sendSocketCommand(message);
	}

	/**
	 * 发送开始游戏的命令 CSTARTPLAY
	 */
	public void sendCStartPlayCommand() throws Exception {
		// 组装命令
		String content = "<BODY ID=CSTARTPLAY>" + "<SID>" + getSID() + "</SID>"
				+ "</BODY>";
		// The body carries getSID, the SID at the viewed seat, not getMySID.
		sendSocketCommand(content);
		content = null;
	}

	/**
	 * 观察其他人的游戏 CDOWNBY
	 */
	public void sendCDownByCommand() throws Exception {
		// 组装命令
		String content = "<BODY ID=CDOWNBY>" + "<SID>" + getMySID() + "</SID>"
				+ "<USRID>" + getSID() + "</USRID>" + "</BODY>";
		// Sends own SID together with the seat SID to be watched.
		sendSocketCommand(content);
		content = null;
	}

	/**
	 * 用户的出牌 CPOPCARD
	 */
	public void sendCPopCardCommand() throws Exception {
		// 组装命令
		StringBuffer content = new StringBuffer();
		if (cardPOP > 0) {
			for (int i = 0; i < getCard().length; i++) {
				if (((cardPOP >>> i)&1) > 0) {
					String sTemp = getCard()[i] + "";
					// Single-digit codes get a leading zero because getCard decodes the list in
					// fixed pairs of characters.
					if (sTemp.length() == 1) {
						sTemp = "0" + sTemp;
					}
					content.append(sTemp);
					sTemp = null;
				}
			}
		}

		sendSocketCommand("<BODY id=CPOPCARD>" + "<SID>" + getSID() + "</SID>"
				+ "<CMD>" + (content.length() > 0 ? 1 : 0) + "</CMD>"
				+ "<CARDLIST>" + content.toString() + "</CARDLIST>"
				+ "</BODY>");
		content = null;
	}

	/**
	 * 退出游戏 CGAMEEXIT
	 */
	public void sendCGameExitCommand(int cmd) throws Exception {
		// 组装命令
		String content = "<BODY id=CGAMEEXIT>" + "<SID>" + getSID() + "</SID>"
				+ "<CMD>" + cmd + "</CMD>" + "</BODY>";
		// Whatever cmd the caller passes is sent as is; doSGameExit maps the CMD of the server's
		// reply to a seat status.
		sendSocketCommand(content);
		content = null;
	}

	/**
	 * 请求主动断线 CBYUSEREXIT
	 */
	public void sendCByUserExitCommand() throws Exception {
		// 组装命令
		String content = "<BODY ID=CBYUSEREXIT>" + "<SID>" + getMySID()
				+ "</SID>" + "<BSID>" + getSID() + "</BSID>" + "</BODY>";
		sendSocketCommand(content);
		content = null;
	}

	/** 接收消息 */
	public void processData(String command, String cmdData) {
		// Matching is case-insensitive; each name is tested separately, unknown names are ignored,
		// and SENDPLAY and SRETURN share one handler.
		String sTmp = command.toUpperCase();

		if (sTmp.equals("SDOWNBY")) {
			doSDownBy(cmdData);
		}
		if (sTmp.equals("SSTARTPLAY")) {
			doSStartPlay(cmdData);
		}

		if (sTmp.equals("SUSERCARD")) {
			doSUserCard(cmdData);
		}
		if (sTmp.equals("SBYUSERCARD")) {
			doSBYUserCard(cmdData);
		}
		if (sTmp.equals("SPOPCARD")) {
			doSPopCard(cmdData);
		}
		if (sTmp.equals("SENDPLAY")) {
			doSEndPlay(cmdData);
		}
		if (sTmp.equals("SRETURN")) {
			doSEndPlay(cmdData);
		}
		if (sTmp.equals("SGAMEOVER")) {
			doSGameOver(cmdData);
		}
		if (sTmp.equals("SGAMEEXIT")) {
			doSGameExit(cmdData);
		}
		if (sTmp.equals("SBYUSEREXIT")) {
			doSByUserExit(cmdData);
		}
		if (sTmp.equals("SSTALK")) {
			doSSTalk(cmdData);
		}

		sTmp = null;
		cmdData = null;
		command = null;
	}

	/** SSTALK */
	private void doSSTalk(String cmdData) {
		// The talk text is stored even when the TALK item is absent.
		addChat(StringUtil.getCommandItem(cmdData, "TALK"));
	}

	/** SDOWNBY */
	private void doSDownBy(String cmdData) {
		// USRID present means someone else has begun watching a player; no USRID means this client
		// is the spectator and the message carries a table snapshot.
		String sTemp = StringUtil.getCommandItem(cmdData, "USRID");
		String sID = StringUtil.getCommandItem(cmdData, "SID");
		int iSID = 0;
		if (sID != null && sID.length() > 0)
			iSID = Integer.parseInt(sID);

		// With USRID present and SID equal to own SID, neither branch runs and nothing changes.
		if (sTemp != null && iSID != getMySID()) {

			// 观察其他人处于游戏中，放到缓冲区
			int iUSRID = Integer.parseInt(sTemp);
			// The watcher's hall row takes the watched user's table and seat, with status 7, which
			// getUserST and setMyDir read as watching.
			hallData.setUserInfoIntArray(hallData.getUserIndex(iSID), hallData.getTID(iUSRID));
			hallData.setUserInfoByteArray(hallData.getUserIndex(iSID), 0, hallData.getDIR(iUSRID));
			hallData.setUserInfoByteArray(hallData.getUserIndex(iSID), 1, (byte)7);
			setUserST(iSID, 7);
			addLookOn(iSID);
		} else if (sTemp == null) {

			// 旁观他人
			setMyDir();//重新设置方位信息
			// 旁观时的手牌信息
			sTemp = StringUtil.getCommandItem(cmdData, "CARDLIST");
			// The snapshot hand and counts are applied only when CARDLIST is non-empty; CARDCOUNT
			// must then hold four ';'-separated numbers in seat order.
			if (sTemp != null && sTemp.length() > 0) {
				String sTempCount = StringUtil.getCommandItem(cmdData, "CARDCOUNT");
				if(sTempCount == null)
					throw new RuntimeException("旁观异常，用户剩余牌数为空");
				String[] cardCount = StringUtil.split(';', sTempCount);

				// 设置牌
				setCard(getCard(sTemp, false));

				// 设置手牌数
				for (int i = 0; i < 4; i++) {
					remanentCardNum[i] = (byte) Integer.parseInt(cardCount[i]);
				}

				//设置下次出牌的用户
				NextPopUser = iSID;
			}

			// ST must hold four ';'-separated statuses in seat order.
			String[] userStatusArray = StringUtil.split(';', StringUtil.getCommandItem(cmdData, "ST"));

			// 设置自己的状态
			setCard(getCard(sTemp, false));
			// Server statuses are mapped onto local ones: 3 becomes 20, 4 becomes 21, 6 becomes
			// 22, 8 becomes 23, and any other value is kept; e.g. "0;4;6;8" gives 0, 21, 22, 23.
			for (int i = 0; i < 4; i++) {
				int userStatus = Integer.parseInt(userStatusArray[i]);
				switch (userStatus) {
				case 0:
					break;
				case 3:
					userStatus = 20;
					break;
				case 4:
					userStatus = 21;
					break;
				case 6:
					userStatus = 22;
					break;
				case 8:
					userStatus = 23;
					break;
				}
				playerInfo[i][1] = userStatus;
			}
			

			// 观察自已的相关信息
			addLookOn(getMySID());

			// 准备绘制游戏房间
			gameCanvas.paintWelCome();
			// 刷新游戏房间
			gameCanvas.repaint();

		}

		// When CARDLIST was absent or empty, the second setCard above has left the hand null.
		sTemp = null;
		sID = null;
		cmdData = null;

	}

	/** SSTARTPLAY */
	private void doSStartPlay(String cmdData) {
		// The seat that sent the start is marked 21, which drawPics shows with the flag picture.
		int sid = Integer.parseInt(StringUtil.getCommandItem(cmdData, "SID"));
		setGameUserST(sid, 21);

		// The round-start screen is skipped while own status is 24, so the game-over view stays
		// up; with PLAY_NEW set, 0 is passed in place of the SID.
		if (getMyST() != 24) {
			gameCanvas.paintForRoundStart(PLAY_NEW?0:sid);
			gameCanvas.repaint();
		}

		cmdData = null;
	}

	/** SUSERCARD */
	private void doSUserCard(String cmdData) {
		int sid = Integer.parseInt(StringUtil.getCommandItem(cmdData, "SID"));
		// Setting both pointers to the leader makes NextPopUser equal LastPopUser, so drawPop
		// shows no earlier plays at the start of a hand.
		NextPopUser = sid;//最后出牌的人也设置为sid
		LastPopUser = sid;
		String sTemp = StringUtil.getCommandItem(cmdData, "CARDLIST");

		if (sTemp == null || sTemp.length() == 0)
			throw new RuntimeException("发牌异常，CARDLIST为空");

		setCard(getCard(sTemp, false));//设置自己的牌
		setGameUserST(22);//所有用户的状态设置为抢牌

		//设置剩余牌的数量
		remanentCardNum[0] = 13;
		// Four seats of 13 make a full deal of 52 codes.
		remanentCardNum[1] = 13;
		remanentCardNum[2] = 13;
		remanentCardNum[3] = 13;

		//paint
		gameCanvas.paintForPOP();
		gameCanvas.repaint();

		// Compared with the viewed seat's SID, so a spectator's client does not start a turn for
		// the player it watches.
		if (getSID() == sid) {//轮到自己出牌，开始倒计时
			isMyTurn = true;
			gameCanvas.setMustPop();
			gameCanvas.setDownStart();
		}

		cmdData = null;
		sTemp = null;
	}

	/** SBYUSERCARD */
	private void doSBYUserCard(String cmdData) {
		// Spectator form of the deal: the SID gives who plays first, and LastPopUser is left as it
		// was.
		NextPopUser = Integer.parseInt(StringUtil.getCommandItem(cmdData, "SID"));
		Integer.parseInt(StringUtil.getCommandItem(cmdData, "BYSID"));
		String sTemp = StringUtil.getCommandItem(cmdData, "CARDLIST");

		if (sTemp == null || sTemp.length() == 0)
			throw new RuntimeException("发牌异常，CARDLIST为空");

		// 设置牌
		setCard(getCard(sTemp, false));
		// 设置牌数
		remanentCardNum[0] = 13;
		remanentCardNum[1] = 13;
		remanentCardNum[2] = 13;
		remanentCardNum[3] = 13;

		// A fresh array drops the previous hand's plays so they are not drawn under the new deal.
		cardInfo = new String[4];
		//paint
		gameCanvas.paintForPOP();
		gameCanvas.repaint();

		cmdData = null;
		sTemp = null;
	}

	/** SPOPCARD */
	private void doSPopCard(String cmdData) {
		//清除光标位置信息
		cardCursor = 0;
		// A non-empty ERR means the server rejected this client's own play.
		String errMsg = StringUtil.getCommandItem(cmdData, "ERR");
		if (errMsg != null && errMsg.length() > 0) {//出牌错误

			gameCanvas.showMessage("出牌错误", errMsg);

			//清除牌信息
			cardPOP = 0;
			// The selection is already cleared; if the turn is still ours, the countdown restarts
			// and must-pop mode returns when every other seat has passed.
			if (NextPopUser == getMySID()) {//如果是自己，继续出牌
				isMyTurn = true;
				if (LastPopUser == getSID()) {
					gameCanvas.setMustPop();
				}
				//paint					
				gameCanvas.setDownStart();
			}
			gameCanvas.repaint();
		} else {//正常出牌

			// SID and NSID must be numeric; NSID, not a local rotation, decides who plays next.
			CurrentPopUser = Integer.parseInt(StringUtil.getCommandItem(
					cmdData, "SID"));//当前用户
			NextPopUser = Integer.parseInt(StringUtil.getCommandItem(cmdData, "NSID"));//下只出牌的用户，由服务端决定

			// 保存用户出牌
			String sTemp = StringUtil.getCommandItem(cmdData, "CARDLIST");
			// A missing CARDLIST is stored as "", which drawPop shows as PASS.
			sTemp = (sTemp == null ? "" : sTemp);
			cardInfo[getUserDir(CurrentPopUser)] = sTemp;

			// Each card is two characters, so the count drops by length / 2, e.g. "5007" removes
			// 2; only a real play moves LastPopUser.
			if (sTemp.length() > 0) {//有出牌

				// When the play is from the viewed seat, the played codes are taken out of the
				// local hand.
				if (getUserDir(CurrentPopUser) == getMyDir()) {
					int[] outCards = getCard(sTemp, false);
					// Both arrays are sorted in descending order, so one pass matches them in
					// step; every played code must be in the hand, or more cards are kept than
					// tmpCards holds.
					int[] tmpCards = new int[getCard().length - outCards.length];
					int iCount = 0;
					int iPop = 0;
					// Example: hand [40, 30, 20, 10] and played [30, 10]: 40 kept, 30 matched so
					// iPop becomes 1, 20 kept, 10 matched with iPop held at its last index, giving
					// [40, 20].
					for (int i = 0; i < getCard().length; i++) {
						if (getCard()[i] != outCards[iPop]) {
							tmpCards[iCount] = getCard()[i];
							iCount++;
						} else {//如果相等，那么继续比较下一个pop
							if (iPop < outCards.length - 1)
								iPop++;
						}
					}
					outCards = tmpCards;
					tmpCards = null;

					//设置给自己的牌
					setCard(outCards);

					outCards = null;
				}

				// 设置剩余牌数
				remanentCardNum[getUserDir(CurrentPopUser)] -= (sTemp.length() / 2);

				// 有出牌，设置为最后出牌
				LastPopUser = CurrentPopUser;
			}

			//清空出牌选择
			cardPOP = 0;

			//paint
			gameCanvas.paintForPOP();

			//判断是否轮到我出牌
			if (NextPopUser == getMySID() && getMyST() == 22) {//轮到自己
				// Our turn begins only if the server named us and our status is 22, i.e. we are in
				// play and not passed or trustee.
				isMyTurn = true;

				// LastPopUser equal to our seat means every other seat passed, so must-pop mode is
				// set.
				if (LastPopUser == getSID()) {
					gameCanvas.setMustPop();
				}

				//paint
				gameCanvas.setDownStart();
			}
			gameCanvas.repaint();

			sTemp = null;
		}

		cmdData = null;
	}

	/** SGAMEOVER */
	private void doSGameOver(String cmdData) {
		// cardPOP is cleared even when SID is missing and nothing else is updated.
		String sTemp = StringUtil.getCommandItem(cmdData, "SID");
		cardPOP = 0;
		// SCORE and CARDLIST must each hold four ';'-separated entries, and every seat is set to
		// status 24.
		if (sTemp != null && sTemp.length() > 0) {
			String[] scoreArray = StringUtil.split(';', StringUtil.getCommandItem(cmdData, "SCORE"));
			String[] cardListArray = StringUtil.split(';', StringUtil.getCommandItem(cmdData, "CARDLIST"));
			for (int i = 0; i < 4; i++) {
				playScore[i] = Integer.parseInt(scoreArray[i]);
				// cardInfo now holds each seat's remaining hand, which drawShowCard lays out on
				// the result screen.
				cardInfo[i] = cardListArray[i];
				playerInfo[i][1] = 24;
			}
			scoreArray = null;
			cardListArray = null;

			//paint
			gameCanvas.paintForEnd();
			gameCanvas.repaint();
		}

		sTemp = null;
		cmdData = null;
	}

	/** SENDPLAY SRETURN */
	private void doSEndPlay(String cmdData) {
		// Ends the table: statuses are reset in the hall for the four seated SIDs and every
		// watcher before the local data is discarded.
		cardPOP = 0;
		
		//清理数据
		for (int i=0;i<playerInfo.length;i++) {
			// Must run before releaseGameCanvasResources, which sets playerInfo to null.
			hallData.resetUserStatus(playerInfo[i][0]);
		}
		
		String[] lookOnArray = getLookOn();
		if (lookOnArray != null && lookOnArray.length > 0) {
			for (int i = 0; i < lookOnArray.length; i++) {
				int curUserID = Integer.parseInt(lookOnArray[i]);
				hallData.resetUserStatus(curUserID);
			}
		}
		
		// The watcher list is read above before removeAllLookOn clears it.
		lookOnArray = null;
		this.removeAllLookOn();
		
		// 销毁游戏房间数据
		this.releaseGameCanvasResources();
		// The gameCanvas field is not cleared by the teardown, so it can still be asked to go back
		// to the hall.
		gameCanvas.BackToHall();
	}

	/** SGAMEEXIT */
	private void doSGameExit(String cmdData) {
		int iSID = Integer.parseInt(StringUtil.getCommandItem(cmdData, "SID"));
		int iCMD = Integer.parseInt(StringUtil.getCommandItem(cmdData, "CMD"));

		// Server CMD to local status: 0 becomes 23, 1 (early exit) becomes 0, 2 becomes 22, and
		// any other value is stored unchanged; only the local status changes, not the hall's.
		if (iCMD == 0)
			iCMD = 23;
		else if (iCMD == 1) {
			// 用户早退
			iCMD = 0;
		} else if (iCMD == 2)
			iCMD = 22;

		setGameUserST(iSID, iCMD);

		// Only our own early exit leaves the table; anyone else's change just repaints.
		if (iSID == getMySID() && iCMD == 0) {
			// 早退，返回大厅
			this.releaseGameCanvasResources();
			gameCanvas.BackToHall();
		} else {
			// Going into trustee drops one's own turn as a pass does: the server plays for us.
			if (iSID == getMySID() && iCMD == 23) {
				isMyTurn = false;
				gameCanvas.isMustPop = false;
				gameCanvas.setDownZero();
			}
			// 绘制
			gameCanvas.paintForPOP();
			gameCanvas.repaint();
		}

		cmdData = null;
	}

	/** SBYUSEREXIT */
	private void doSByUserExit(String cmdData) {
		// The SID is taken off the watcher list even if it was never on it.
		int iSID = Integer.parseInt(StringUtil.getCommandItem(cmdData, "SID"));
		removeLookOn(iSID);
		// Our own disconnect sends us back to the hall after the teardown.
		if (iSID == getMySID()) {
			// 早退，返回大厅
			this.releaseGameCanvasResources();
			gameCanvas.BackToHall();
		}
	}

	// //////////////////////////////////////////////////////////

	// /////////////////////下面代码主要负责设置数据//////////////

	public void setCard(int[] card) {
		// Stores the given array reference; getCard() returns that same array.
		cardList = card;
	}

	public void setGameCanvas(gameCanvas gameCanvas) {
		this.gameCanvas = gameCanvas;
	}

	public void setMyDir() {
		// Hall status 7 means this user is watching, so the view is taken from the seat of the
		// user being watched.
		if (hallData.getMyST() == 7){
			DIR = hallData.getDIR(hallData.getDownByTargetUser());
		}
		else
			DIR = hallData.getMyDIR();
	}

	/**
	 * 设置自己的状态
	 * 
	 */
	public synchronized void setMyST(int iST) {
		// Uses getSID, the viewed seat, so while spectating this sets the watched player's status.
		setUserST(getSID(), iST);
	}

	/**
	 * 设置某人的状态
	 * 
	 */
	public synchronized void setUserST(int sid, int iST) {
		// Updates the first seat with that SID both here and in the hall; a SID with no seat is
		// ignored.
		for (int i = 0; i < 4; i++) {
			if (playerInfo[i][0] == sid) {
				playerInfo[i][1] = iST;
				hallData.setUserST(playerInfo[i][0],(byte) playerInfo[i][1]);
				break;
			}
		}
	}

	/**
	 * 设置用户状态
	 * 
	 */
	public void setGameUserST(int iSID, int iST) {
		// Local only: unlike setUserST, the hall's copy of the status is left as it was.
		for (int i = 0; i < 4; i++) {
			if (playerInfo[i][0] == iSID) {
				playerInfo[i][1] = iST;
				break;
			}
		}
	}
	
	/**
	 * 设置所有用户状态
	 * 
	 */
	public void setGameUserST(int iST) {
		// Sets every seat to the same status, e.g. 22 when cards are dealt.
		for (int i = 0; i < 4; i++) {
			playerInfo[i][1] = iST;
		}
	}

	/**
	 * Cleared by doSGameExit on trustee and set by the play handlers when the turn comes round.
	 */
	public void setMyTurn(boolean myTurn) {
		isMyTurn = myTurn;
	}

	// //////////////////////////////////////////////////////////
	// /////////////////////下面代码主要负责获取数据//////////////

	/** 获取当前用户的SID */
	public int getCurrentSID() {
		// Either way the result is the hall's own SID, or -1 when it is not our turn and that SID
		// holds no seat.
		if (isMyTurn)
			return hallData.getSID();

		// Finds our own SID among the four seats when it is not our turn.
		for (int i = 0; i < 4; i++) {
			if (playerInfo[i][0] == hallData.getSID())
				return playerInfo[i][0];
		}

		// Our SID holds none of the four seats, e.g. while we only watch the table.
		return -1;
	}

	/** 是不是轮到自己出牌 */
	public boolean getMyTurn() {
		return isMyTurn;
	}

	/**
	 * 获取登陆用户的SID
	 */
	public int getMySID() {
		// Fetched from the hall only once; later calls return the cached value.
		if (SID == 0)
			SID = hallData.getSID();

		return SID;
	}

	/**
	 * 获取当前活动用户的SID
	 */
	public int getSID() {
		// Same as playerInfo[getMyDir()][0]; -1 comes back only if DIR is outside 0..3.
		for (int i = 0; i < 4; i++) {
			if (i == getMyDir())
				return playerInfo[i][0];
		}

		return -1;
	}

	/**
	 * 获取某人的状态
	 * 
	 */
	public byte getUserST(int sid) {
		// Lookup order: a seat status first, then 7 if the SID is on the watcher list, then the
		// hall's record.
		for (int i = 0; i < 4; i++) {
			if (playerInfo[i][0] == sid) {
				return (byte) playerInfo[i][1];
			}
		}
		// The list and the SID are wrapped in commas, so SID 1 does not match inside ",12".
		if ((lookOnInfo + ",").indexOf("," + sid + ",") >= 0) {
			// 观察牌中
			return 7;
		}

		// Used for users who are neither seated nor on the watcher list.
		return hallData.getST(sid);
	}

	/**
	 * 获取当前用户的状态
	 * 
	 */
	public byte getUserST() {
		// Status of the viewed seat, which differs from getMyST while spectating.
		return getUserST(getSID());
	}

	/**
	 * 获取自己的状态
	 * 
	 */
	public byte getMyST() {
		// Status of this client's own SID, whether seated or watching.
		return getUserST(getMySID());
	}

	/**
	 * Seat index set by setMyDir; the draw methods start their rotations from it.
	 */
	public int getMyDir() {
		return DIR;
	}

	/** 获取用户的方位信息 */
	public byte getUserDir(int sid) {
		// The seat index from playerInfo is preferred; an unseated SID falls back to the hall's
		// direction.
		for (byte i = 0; i < 4; i++) {
			if (playerInfo[i][0] == sid) {
				return i;
			}
		}

		// The hall decides the direction when the SID holds none of the four seats.
		return hallData.getDIR(sid);
	}

	/**
	 * Returns the live row, so writes through it change the seat's SID and status.
	 */
	public int[] getPlayerInfo(int i) {
		return playerInfo[i];
	}

	/**
	 * 将牌串解析为牌值数组并排序，orderCard的含义见CardOrder
	 */
	public int[] getCard(String myCards, boolean orderCard) {
		// Null or empty input returns null; otherwise the length must be even, since every pair of
		// characters is one code.
		if (myCards != null && myCards.length() != 0) {
			int[] card = new int[myCards.length() / 2];

			// Example: "5007" parses to [50, 7], already in descending order.
			for (int i = 0; i < myCards.length(); i += 2) {
				card[i / 2] = Integer.parseInt(myCards.substring(i, i + 2));
			}

			// Single cards skip sorting; longer arrays are sorted in place, and with orderCard set
			// high ranks may be moved to the end.
			if (card != null && card.length > 1) {// 对牌进行排序
				CardOrder(card, orderCard);
			}
			return card;
		}
		return null;
	}

	/**
	 * Returns the stored hand array itself; it may be null before a deal or after a spectator
	 * snapshot with no CARDLIST.
	 */
	public int[] getCard() {
		return cardList;
	}

	/** 获取上次出牌的数据 */
	public String getLastCard() {
		// No recorded last play, so there is nothing to show.
		if (LastPopUser <= 0)
			return null;

		// The seat comes from the hall's direction for that SID rather than from getUserDir.
		byte dir = hallData.getDIR(LastPopUser);
		return cardInfo[dir];
	}

	public Vector getChatHistory() {
		return chatHistory;
	}

	/**
	 * Copies all four local seat statuses into the hall.
	 */
	public void synchronizeStatus() {
		hallData.setUserST(playerInfo[0][0],(byte) playerInfo[0][1]);
		hallData.setUserST(playerInfo[1][0], (byte)playerInfo[1][1]);
		hallData.setUserST(playerInfo[2][0],(byte) playerInfo[2][1]);
		hallData.setUserST(playerInfo[3][0],(byte) playerInfo[3][1]);
	}

	// //////////////////////////////////////////////////////////
	/**
	 * 获取牌的类型
	 */
	public int getCardType(int[] card) {

		// Expects the cards sorted in descending order; rank is code / 4 and suit is code % 4.
		// Anything matching no shape returns 0.
		int type = 0;
		int length = card == null ? 0 : card.length;

		if (card == null || length == 0)
			return type;

		switch (length) {
		case 1:
			type = LORD_TYPE_ONECARD;//单张
			break;
		case 2:
			// Two cards must share a rank.
			if (card[0] / 4 == card[1] / 4) {
				type = LORD_TYPE_TWOCARD;// 两张
			}
			break;
		case 3:
			// Counts neighbours with equal rank; 3 means all three match.
			int iCount = 1, j, k;// 逻辑类型值
			for (j = 1; j < 3; j++) {
				if (card[j - 1] / 4 == card[j] / 4) {
					iCount++;
				}
			}// for
			if (iCount == 3) {// 三张，并且这三张牌的数字相同
				type = LORD_TYPE_THREECARD;
			}
			break;
		case 4:
			// 对子
			iCount = 1;
			// iCount restarts at each rank change, so at the end it is the length of the last run
			// of equal ranks.
			for (j = 1; j < 4; j++) {
				if (card[j - 1] / 4 == card[j] / 4) {
					iCount++;
				} else {
					iCount = 1;// 重新开始计数
				}
			}

			// Example of the pair-run case: ranks 6,6,5,5 end with iCount 2, the first two match,
			// and 6 - 5 = 1, giving 400 + 6 = 406.
			if (iCount == 4) {// 四炸弹
				type = LORD_TYPE_BOMB;
			} else if (iCount==2&&card[0] / 4 == card[1] / 4
					&& card[1] / 4 - card[2] / 4 == 1) {// 连对
				type = LORD_TYPE_TWOARRANGE;
			}
			break;

		case 5:
			// 连续单牌
			iCount = 1;
			boolean bSameColor = true;
			for (j = 1; j < 5; j++) {
				// Counts steps of exactly one rank down; the suit test uses Math.abs because
				// CardOrder can leave negative codes.
				if (card[j - 1] / 4 - card[j] / 4 == 1) {
					iCount++;
				}
				bSameColor = Math.abs(card[j - 1] % 4) == Math.abs(card[j] % 4)
						&& bSameColor;
			}

			// All four steps present gives a straight, and equal suits throughout give the higher
			// same-suit type.
			if (iCount == 5) { // 连续5个数字
				type = LORD_TYPE_ONEARRANGE;
				if (bSameColor) {
					type = LORD_TYPE_SAMEONEARRANGE;
				}
			}
			break;
		default:
			// Six or more cards are tried as a straight first, then as a run of pairs if the count
			// is even, then as a run of triples if it is a multiple of three.
			iCount = 1;
			bSameColor = true;
			for (j = 1; j < length; j++) {
				if (card[j - 1] / 4 - card[j] / 4 == 1) {
					iCount++;
				}
				bSameColor = Math.abs(card[j - 1] % 4) == Math.abs(card[j] % 4)
						&& bSameColor;
			}

			if (iCount == length) {
				type = LORD_TYPE_ONEARRANGE;
				if (bSameColor) {
					type = LORD_TYPE_SAMEONEARRANGE;
				}
				break;
			}

			if (length % 2 == 0) {
				boolean bIs = false;
				// 是否连对
				for (j = 1; j < length; j += 2) {
					// Each pair must share a rank, and each pair must then be exactly one rank
					// below the pair before it.
					if (card[j] / 4 != card[j - 1] / 4)
						bIs = true;
				}

				if (!bIs) {
					for (k = 2; k < length; k += 2) {
						if (card[k - 1] / 4 - card[k] / 4 != 1)
							bIs = true;
					}
				}

				if (!bIs) {
					type = LORD_TYPE_TWOARRANGE;
					break;
				}
			}

			if (length % 3 == 0) {		
				boolean bIs=false;
				// Each group of three must share a rank, and each group must be one rank below the
				// one before it; e.g. ranks 9,9,9,8,8,8 give 300 + 9.
				for (j = 2; j < length; j += 3) {
					if (card[j] / 4 != card[j - 1] / 4
							|| card[j - 1] / 4 != card[j - 2] / 4)
						bIs = true;
				}

				if (!bIs) {
					// 是否是连续三张
					for (k = 3; k < length; k += 3) {
						if (card[k - 1] / 4 - card[k] / 4 != 1)
							bIs = true;
					}
				}
				if (!bIs) {
					type = LORD_TYPE_THREEARRANGE;
				}
			}

			break;
		}

		// Adds the rank of the first, i.e. highest, card so that plays of the same kind compare by
		// their top card.
		if (type > 0) {
			type += card[0] / 4;
		}

		return type;
	}

	/**
	 * 对牌从大到小排序；orderCard为true且含有最小点数的牌时，将点数大于10的牌移到最后
	 * 
	 */
	public void CardOrder(int[] card, boolean orderCard) {
		// Sorts in descending order; with orderCard set and a rank-0 card last, codes of rank
		// above 10 at the front drop by 55 and are sorted again so they come after it.
		if (card.length > 1) {
			QuickSort(card, 0, card.length - 1);

			if (orderCard) {
				// 最后一张牌是否为最小点数
				if (card[card.length - 1] / 4 == 0) {
					// 点数大于10的牌减去55，使其排到最后（绘制时再加回）
					int j = 0;
					// The scan stops at the first rank of 10 or below, since the sorted array has
					// all high ranks at the front.
					while (j < card.length) {
						if (card[j] / 4 > 10) {
							// Example: [50, 33, 1] has ranks 12, 8, 0, so 50 becomes -5 and the
							// re-sort gives [33, 1, -5]; drawCard adds the 55 back before drawing.
							card[j] -= 55;
							j++;
						} else
							break;
					}// while

					// 重新排序一把
					QuickSort(card, 0, card.length - 1);
				}
			}
		}
	}

	/** 快速排序，从大到小 */
	void QuickSort(int card[], int l, int r) {
		// Hoare-style partition in descending order, with the middle element as pivot.
		int i = l;
		int j = r;
		if (r > l) {
			int x = card[(l + r) / 2];
			while (i <= j) {
				// Moves i past values larger than the pivot, and j back past values smaller than
				// it; both stay inside l..r.
				while (i < r) {
					if (card[i] > x)
						i++;
					else
						break;
				}
				while (j > l) {
					if (card[j] < x)
						j--;
					else
						break;
				}
				// Swaps the out-of-place pair and steps past it, so the loop ends once i passes j.
				if (i <= j) {
					swap(card, i, j);
					i++;
					j--;
				}
			}
			// Each side is sorted recursively only when it still has more than one element.
			if (l < j)
				QuickSort(card, l, j);
			if (i < r)
				QuickSort(card, i, r);
		}
	}

	/**
	 * Exchanges two entries in place.
	 */
	private void swap(int[] card, int i, int j) {
		int iTmp = card[i];
		card[i] = card[j];
		card[j] = iTmp;
	}

	/**
	 * 主要负责绘制图片
	 */
	protected void drawCard(Graphics graphics, int[] cards, int y, int x,
			Image image) {
		// -1 means no cards are raised and no space is cleared above the row.
		drawCard(graphics, cards, y, x, image, -1);
	}

	/**
	 * cPop is a bitmask like cardPOP; x of -1 centres the row on screen.
	 */
	protected void drawCard(Graphics graphics, int[] cards, int y, int x,
			Image image, int cPop) {

		// 合法性校验
		if (cards == null || image == null || cards.length <= 0)
			return;

		// Example: 13 cards, offset 8 and width 20 give 116 pixels, so on a 128-wide screen x
		// becomes 6.
		int iW = (cards.length - 1) * CARD_OFFSET + CARD_UNIT_W;
		int iH = CARD_UNIT_H;
		// Any raised card needs half a card of extra height above the row.
		if (cPop > 0) {
			iH = (CARD_UNIT_H + CARD_UNIT_H / 2);
		}

		// 居中绘制
		if (x == -1) {
			if ((SCREEN_W - iW) > 0) {
				x = (SCREEN_W - (iW)) / 2;
			} else {
				x = 0;
			}
		}

		int py = y;

		// The cleared area starts half a card higher whenever cPop is 0 or more, matching the
		// taller area.
		if (cPop > -1) {
			py = y - CARD_UNIT_H / 2;
		}

		// 重置裁剪区域
		graphics.setClip(x, py, iW, iH);
		graphics.setColor(BGCOLOR);
		// 填充背景
		graphics.fillRect(x, py, iW, iH);
		// The row background is filled first, then each card is clipped to its own slot.
		graphics.setClip(x, py, iW, iH);

		for (int i = 0; i < cards.length; i++) {

			// 找到每张牌的位置
			int iTmp = cards[i];

			// Undoes the -55 shift from CardOrder so the sprite lookup sees the real code.
			if (iTmp < 0)
				iTmp += 55;

			int iX = x + i * CARD_OFFSET;
			int iGetX = 0, iGetY = 0;
			// The sheet has one column per rank and one row per suit for codes below 52; codes 52
			// and above sit on row 4 in column code % 2. The image is offset so the wanted cell
			// lands at iX inside the clip.
			if (iTmp < 52) {
				// 找到牌的位置
				iGetX = iX - iTmp / 4 * CARD_UNIT_W;
				iGetY = iTmp % 4 * CARD_UNIT_H;
			} else {
				iGetX = iX - iTmp % 2 * CARD_UNIT_W;
				iGetY = 4 * CARD_UNIT_H;
			}

			py = y;
			// Selected cards are drawn half a card higher than the rest.
			if (cPop > 0 && ((cPop >>> i) & 1) == 1) {
				py = y - CARD_UNIT_H / 2;
			}

			graphics.setClip(iX, py, CARD_UNIT_W, CARD_UNIT_H);
			graphics.drawImage(image, iGetX, py - iGetY, Graphics.TOP | Graphics.LEFT);
			graphics.setClip(iX, py, CARD_UNIT_W, CARD_UNIT_H);
		}// for
	}

	/**
	 * 绘制头像
	 */
	protected void drawPics(Graphics graphics, int sid, Image head,
			Image flagPic) {
		// Walks the three other seats in order from the viewed one, wrapping 3 back to 0: the
		// first goes on the right, the second at the top, the third on the left.
		int dir = getMyDir();// 试探方位
		int x = 0, y = 0, posX = 0, posY = 0;
		int iUser = 0;

		for (int i = 0; i < 3; i++) {// 下一个人的方位
			dir++;
			if (dir > 3)
				dir = 0;

			 iUser = playerInfo[dir][0];

			String sUsrName = hallData.getUN(iUser);
			char[] cTmp = sUsrName.toCharArray();
			int titleLen = graphics.getFont().charsWidth(cTmp, 0, sUsrName.length());

			// With a non-zero sid only that user is drawn, and then only its status flag, since
			// the head and name are drawn only when sid is 0.
			if (sid != 0 && sid != iUser)
				continue;

			switch (i) {
			case 0:
				x = SCREEN_W - (head.getWidth() / 2);
				y = (SCREEN_H - head.getHeight()) / 2;

				posX = SCREEN_W - titleLen;
				posY = y;

				break;
			case 1:
				x = (SCREEN_W - (head.getWidth() / 2)) / 2;
				y = 0;

				posX = (SCREEN_W - titleLen) / 2;
				posY = y;

				break;
			case 2:
				x = 0;
				y = (SCREEN_H - head.getHeight()) / 2;

				posX = 0;
				posY = y;
				break;
			}

			cTmp = null;

			if (sid == 0) {
				// 头像
				// 重置裁剪区域
				graphics.setClip(x, y, head.getWidth() / 2, head.getHeight());
				// The head image holds two portraits side by side; the clip shows the left half
				// when the user's sex is "男" and the right half otherwise.
				graphics
						.drawImage(
								head,
								x
										- (hallData.getSex(iUser).equals("男") ? 0
												: 1) * head.getWidth() / 2, y, Graphics.TOP|Graphics.LEFT);
				graphics.setClip(x, y, head.getWidth() / 2, head.getHeight());

				// 用户名称

				// 重置裁剪区域
				graphics.setClip(posX, posY + head.getHeight(), titleLen, graphics.getFont().getHeight());

				graphics.setColor(0xff0000);
				graphics.drawString(sUsrName, posX, posY + head.getHeight(), Graphics.TOP|Graphics.LEFT);

				graphics.setClip(posX, posY + head.getHeight(), titleLen, graphics.getFont().getHeight());
				sUsrName = null;
			}

			// 用户状态
			if (playerInfo[dir][1] == 21) {
				// 重置裁剪区域
				graphics.setClip(x, y, flagPic.getWidth() / 2, flagPic.getHeight());
				graphics.drawImage(flagPic, x, y, Graphics.TOP|Graphics.LEFT);
				graphics.setClip(x, y, flagPic.getWidth() / 2, flagPic.getHeight());
			}
		}
	}

	/**
	 * 专门用于绘制发牌过程中牌的状态
	 */
	protected void drawCardCursor(Graphics graphics, boolean visible, int[] cards,
			byte cardCursor) {
		// Clears a 10-pixel strip along the bottom, leaving 19 pixels free at each side.
		int iH = SCREEN_H - 10;

		graphics.setClip(19, iH, SCREEN_W - 19 - 19, 10);

		graphics.setColor(BGCOLOR);
		graphics.fillRect(19, iH, SCREEN_W - 19 - 19, 10);

		if (visible && cards != null) {

			// 算出初始位置
			int startX = 0;
			// Uses the same centring as drawCard, so the caret lines up with the hand.
			if ((SCREEN_W - ((cards.length - 1) * CARD_OFFSET + CARD_UNIT_W)) > 0) {
				startX = (SCREEN_W - ((cards.length - 1) * CARD_OFFSET + CARD_UNIT_W)) / 2;
			}

			// The caret sits under the card at index cardCursor.
			int iX = cardCursor * CARD_OFFSET + startX;

			graphics.setColor(0xff, 0, 0);
			graphics.drawString("^", iX + CARD_OFFSET / 2 - 2, iH,Graphics.TOP|Graphics.LEFT);
		}

		graphics.setClip(19, iH, SCREEN_H - 19 - 19, 10);
	}

	/**
	 * 负责绘制出牌信息
	 */
	protected void drawPop(Graphics graphics, Image[] images) {

		// Draws each seat's back-of-card stack, card count, markers and last play.
		if (cardInfo.length <= 0) {
			return;
		}

		// Example of the relative box: with myDir 1, seat 2 gives 3 - 1 + 2 = 4, which wraps to 0,
		// the right side.
		int myDir = getMyDir();
		int x = 0,y = 0,box = 0;
		int uDir = myDir;

		int passLen = graphics.getFont().charsWidth("PASS".toCharArray(), 0,4);
		// The rotation starts at the last player's seat, or at the viewed seat when nobody has
		// played yet.
		if (LastPopUser > 0) {
			uDir = hallData.getDIR(LastPopUser);
		}

		// uDir wraps from 3 to 0, so all four seats are visited once.
		for (int i = 0; i < 4; i++) {
			//信息完全从RunningGameData中获取
			if (uDir > 3) {
				uDir = 0;
			}

			int sid = playerInfo[uDir][0];
			byte colCount = remanentCardNum[uDir];

			// box 3 is the viewed seat at the bottom, 0 the right, 1 the top and 2 the left.
			box = 3 - myDir + uDir;
			if (box > 3) {
				box -= 4;
			}
			switch (box) {
			case 3:
				//自己
				x = 0;
				y = SCREEN_H - (10 + CARD_UNIT_H);
				break;
			case 0:
				x = SCREEN_W - CARD_UNIT_W;
				// Side stacks step 3 pixels per card; this centres the whole stack in the height
				// above the 10-pixel cursor strip.
				y = ((SCREEN_H - ((colCount - 1) * 3 + CARD_UNIT_H)) - 10) / 2;
				break;
			case 1:
				// The top stack is spread by CARD_OFFSET and centred across the screen.
				x = (SCREEN_W - ((colCount - 1) * CARD_OFFSET + CARD_UNIT_W)) / 2;
				y = 0;
				break;
			case 2:
				x = 0;
				y = ((SCREEN_H - ((colCount - 1) * 3 + CARD_UNIT_H)) - 10) / 2;
				break;
			}

			if (box < 3) {
				// 下面绘制剩余的牌
				for (int j = 0; j < colCount; j++) {
					graphics.setClip(x, y, CARD_UNIT_W, CARD_UNIT_H);

					// images[1] is drawn for every card in a stack, once per remaining card.
					if (box == 1) {// 画正面的牌
						graphics.setClip(x + j*CARD_OFFSET, y, CARD_UNIT_W,CARD_UNIT_H);
						graphics.drawImage(images[1], x + j*CARD_OFFSET, y,Graphics.TOP|Graphics.LEFT);
						graphics.setClip(x + j*CARD_OFFSET, y, CARD_UNIT_W,CARD_UNIT_H);
					} else {
						graphics.setClip(x, y + j * 3, CARD_UNIT_W, CARD_UNIT_H);
						graphics.drawImage(images[1], x, y + j * 3,Graphics.TOP|Graphics.LEFT);
						graphics.setClip(x, y + j * 3, CARD_UNIT_W, CARD_UNIT_H);
					}
				}

				// 绘制剩余牌的数目
				if (box == 1) {// 对面
					// The count label is 15 pixels wide, widened by half the pass image when that
					// seat's status is 23.
					int w = 15;
					if (playerInfo[uDir][1] == 23) {
						w += images[2].getWidth() / 2;
					}
					int betweenTag = (SCREEN_W - w) / 2;
					int hTmp = (CARD_UNIT_H - graphics.getFont().getHeight()) / 2;
					graphics.setClip(betweenTag, 0, w, CARD_UNIT_H);
					// 过 标记
					if (playerInfo[uDir][1] == 23) {
						graphics.drawImage(images[2], betweenTag - images[2].getWidth()/2, (CARD_UNIT_H-images[2].getHeight())/2, Graphics.TOP|Graphics.LEFT);
					}
					graphics.setColor(0xFFFFFF);
					graphics.drawString(colCount + "", betweenTag + w, hTmp, Graphics.TOP|Graphics.RIGHT);//剩余牌数
					graphics.setClip(betweenTag, 0, w, CARD_UNIT_H);
					// 打出的牌
					if (sid == NextPopUser) {
					} else if (NextPopUser == LastPopUser) {//当客户端接收CPOPCARD时，可能出现这样的情况
					} else {
						// Plays are hidden for the seat about to play and at the start of a round;
						// a non-empty entry is drawn face up and an empty one as PASS.
						if (cardInfo[uDir] != null && cardInfo[uDir].length() > 0) {
							drawCard(graphics, getCard(cardInfo[uDir], true),y + CARD_UNIT_H, -1, images[0]);
						} else if (cardInfo[uDir] != null) {
							graphics.setClip((SCREEN_W - passLen) / 2, y+ CARD_UNIT_H, passLen, 15);
							graphics.setColor(0, 0, 0);
							graphics.drawString("PASS", (SCREEN_W - passLen) / 2,y + CARD_UNIT_H,Graphics.TOP|Graphics.LEFT);
							graphics.setClip((SCREEN_W - passLen) / 2, y+ CARD_UNIT_H, passLen, 15);
						}
					}

					// 当前出牌玩家 标记
					if (sid == NextPopUser && playerInfo[uDir][1] == 22) {
						// 重置裁剪区域
						graphics.setClip((SCREEN_W - images[3].getWidth()) / 2,y + CARD_UNIT_H, images[3].getWidth(), images[3].getHeight());
						graphics.drawImage(images[3], (SCREEN_W - images[3].getWidth()) / 2, y+ CARD_UNIT_H,Graphics.TOP|Graphics.LEFT);
						graphics.setClip((SCREEN_W - images[3].getWidth()) / 2, y + CARD_UNIT_H, images[3].getWidth(), images[3].getHeight());
					}

				} else {// 左右出牌人
					// Side seats put the pass image and the count near their stack's centre line.
					int tagCen = x + (CARD_UNIT_W - 15) / 2;
					int hTmp = graphics.getFont().getHeight();
					if (playerInfo[uDir][1] == 23) {
						hTmp += images[2].getHeight();
					}
					int tagH = (SCREEN_H - hTmp - 10) / 2;

					graphics.setClip(tagCen, tagH, CARD_UNIT_W, hTmp);
					//过 标记图片
					if (playerInfo[uDir][1] == 23) {
						graphics.drawImage(images[2], tagCen	- images[2].getWidth()/2, tagH, Graphics.TOP|Graphics.LEFT);
					}

					// 剩余牌数
					graphics.setColor(0xFFFFFF);
					graphics.drawString(colCount + "", x + CARD_UNIT_W / 2,tagH + (playerInfo[uDir][1] == 23 ? images[2].getHeight(): 0), Graphics.HCENTER|Graphics.TOP);
					graphics.setClip(tagCen, tagH, CARD_UNIT_W, hTmp);

					// 打出的牌

					// 当前出牌玩家
					if (sid == NextPopUser || NextPopUser == LastPopUser) {
					} else {
						// Same hiding rules as the top seat, with the cards laid beside the stack.
						if (cardInfo[uDir] != null && cardInfo[uDir].length() > 0) {
							
							// The left seat's play starts just right of its stack.
							int iX = x + CARD_UNIT_W;
							int[] cTmp = getCard(cardInfo[uDir], true);
							// The right seat's play is shifted left by its full width so that it
							// ends at the stack.
							if (box == 0) {
								iX = x - (cTmp.length - 1) * CARD_OFFSET - CARD_UNIT_W;
							}
							drawCard(graphics, cTmp,(SCREEN_H - CARD_UNIT_H - 10) / 2, iX, images[0]);
							cTmp = null;
						} else if (cardInfo[uDir] != null) {
							// 过
							int iX = x + CARD_UNIT_W;
							if (box == 0) {
								iX = x - passLen;
							}

							graphics.setClip(iX, (SCREEN_H - 15 - 10) / 2,passLen, graphics.getFont().getHeight());
							graphics.setColor(0, 0, 0);

							graphics.drawString("PASS", iX,(SCREEN_H - 10 - graphics.getFont().getHeight()) / 2,Graphics.TOP|Graphics.LEFT);

							graphics.setClip(iX, (SCREEN_H - 15 - 10) / 2,passLen, graphics.getFont().getHeight());
						}
					}

					// 当前出牌玩家 标记
					if (sid == NextPopUser && playerInfo[uDir][1] == 22) {

						// 重置裁剪区域
						int iX = x + CARD_UNIT_W;
						hTmp = (SCREEN_H - images[3].getHeight() - 10) / 2;
						if (box == 0) {
							iX = x - images[3].getWidth();
						}

						graphics.setClip(iX, hTmp,images[3].getWidth(), images[3].getHeight());
						graphics.drawImage(images[3], iX, hTmp,Graphics.TOP|Graphics.LEFT);

						graphics.setClip(iX, hTmp,images[3].getWidth(), images[3].getHeight());
					}

				}

			} else {// 自己的牌

				// Own hand sits just above the 10-pixel cursor strip.
				drawCard(graphics, getCard(), y, -1, images[0]);

				// While in play, the caret goes under card 0 when our seat is next; if our seat
				// played last, the strip is only cleared.
				if (getMyST() == 22) {
					// 绘制光标位置


					// 当前抓牌人
					if (sid == NextPopUser) {
						// 游标
						drawCardCursor(graphics, true, getCard(), (byte) 0);
					}

					// 上次抓牌人
					if (sid == CurrentPopUser) {
						drawCardCursor(graphics, false, getCard(), (byte) 0);
					}
				}

				// 过
				if (playerInfo[uDir][1] == 23) {
					// 重置裁剪区域
					graphics.setClip(0, SCREEN_H - 10 - images[2].getHeight(),images[2].getWidth() / 2, images[2].getHeight());
					graphics.drawImage(images[2], -images[2].getWidth() / 2,SCREEN_H - 10, Graphics.BOTTOM|Graphics.LEFT);								
					graphics.setClip(0, SCREEN_H - 10 - images[2].getHeight(),images[2].getWidth() / 2, images[2].getHeight());
				}

				// 绘制剩余牌的数目

				// 重置裁剪区域
				graphics.setClip(SCREEN_W - CARD_UNIT_W, SCREEN_H - 15 - images[2].getHeight(), CARD_UNIT_W, 15);
				// Own card count goes at the bottom-right, above the cursor strip.
				graphics.setColor(0x0000ff);
				graphics.drawString(colCount + "", SCREEN_W, SCREEN_H- 15, Graphics.BOTTOM|Graphics.RIGHT);

				// 重置裁剪区域
				graphics.setClip(SCREEN_W - CARD_UNIT_W, SCREEN_H - 15 - images[2].getHeight(), CARD_UNIT_W, 15);

				// 打出的牌
				if (sid == NextPopUser || NextPopUser == LastPopUser) {
				} else {
					// Own last play is drawn one card height above the hand.
					if (cardInfo[uDir] != null && cardInfo[uDir].length() > 0) {
						drawCard(graphics, getCard(cardInfo[uDir], true),SCREEN_H - CARD_UNIT_H*2 - 10, -1, images[0]);
					} else if (cardInfo[uDir] != null) {
						int jTmp = SCREEN_H- CARD_UNIT_H*2 - 10;

						graphics.setClip((SCREEN_W - passLen) / 2, jTmp, passLen,15);
						graphics.setColor(0, 0, 0);

						graphics.drawString("PASS", (SCREEN_W - passLen) / 2,jTmp,Graphics.TOP|Graphics.LEFT);

						graphics.setClip((SCREEN_W - passLen) / 2, jTmp, passLen,15);
					}
				}

				// 当前出牌玩家 标记
				if (sid == NextPopUser && playerInfo[uDir][1] == 22) {
					// The turn marker sits just above own hand, centred.
					int iY = SCREEN_H - CARD_UNIT_H - 10 - images[3].getHeight();
					int iX = (SCREEN_W - images[3].getWidth()) / 2;
					// 重置裁剪区域
					graphics.setClip(iX, iY, images[3].getWidth(),images[3].getHeight());
					graphics.drawImage(images[3], iX, iY,Graphics.TOP|Graphics.LEFT);								
					graphics.setClip(iX, iY, images[3].getWidth(),images[3].getHeight());
				}
			}

			uDir++;
		}
	}

	/**
	 * 显示最后一把结束状态
	 */
	protected void drawShowCard(Graphics graphics,Image cardImg) {
		// 重置裁剪区域
		graphics.setClip(0, 0, SCREEN_W, SCREEN_H);

		// 背景
		graphics.setColor(BGCOLOR);
		// Result screen: one 24-pixel row per seat, starting below the 15-pixel title line, in the
		// order right, opposite, left, own.
		graphics.fillRect(0, 0, SCREEN_W, SCREEN_H);
		graphics.setColor(0);
		// 标题
		graphics.drawString("位置", 0, 0, Graphics.TOP|Graphics.LEFT);
		graphics.drawString("剩余牌", SCREEN_W / 2, 0,Graphics.TOP|Graphics.HCENTER);
		graphics.drawString("得分", SCREEN_W, 0,Graphics.TOP|Graphics.RIGHT);

		// 重置裁剪区域
		graphics.setClip(0, 0, SCREEN_W, SCREEN_H);

		int iY = 0;
		int iX = 0;
		String sHeadIntro = "";
		int dir = 0;
		// The first pass writes the labels and scores; a seat with no remaining cards is shown as
		// finished.
		for (int i = 0; i < 4; i++) {
			switch (i) {
			case 0:
				sHeadIntro = "右首";
				break;
			case 1:
				sHeadIntro = "对门";
				break;
			case 2:
				sHeadIntro = "左首";
				break;
			case 3:
				sHeadIntro = "本方";
				break;
			}
			// The offset +1 maps i 0 to the next seat, and wrapping past 3 puts i 3 on the viewed
			// seat.
			dir = getMyDir() + i + 1;
			if (dir > 3) {
				dir -= 4;
			}

			// Centres the text vertically in the 24-pixel row.
			iY = 15 + i * 24 + 12 - graphics.getFont().getHeight() / 2;

			graphics.setColor(0);
			graphics.drawString(sHeadIntro, 0, iY, Graphics.TOP|Graphics.LEFT);
			iX = 0;
			if (cardInfo[dir] != null && cardInfo[dir].length() > 0) {

			} else {
				graphics.setColor(0);
				iX = SCREEN_W / 2;
				graphics.drawString("已经出完", iX, iY, Graphics.TOP|Graphics.HCENTER);

			}

			if (playScore != null) {
				graphics.setColor(0);
				iX = SCREEN_W;
				graphics.drawString(playScore[dir] + "分", iX, iY,Graphics.TOP|Graphics.RIGHT);
			}
		}

		// The second pass draws the remaining hands, so rows are labelled before the cards drawn
		// here null them out.
		for (int i = 0; i < 4; i++) {
			dir = getMyDir() + i + 1;
			if (dir > 3) {
				dir -= 4;
			}
			iY = 15 + i * 24;
			if (cardInfo[dir] != null && cardInfo[dir].length() > 0) {
				drawCard(graphics,
						getCard(cardInfo[dir], false), iY + 1, -1, cardImg);
				// Each hand entry is nulled once drawn.
				cardInfo[dir] = null;
			}
		}
	}

	// //////////////////////////////////////////////////////////
	// /////////////////////下面代码主要负责操作数据//////////////

	/**
	 * 旁观/等待
	 * 
	 */
	public void addLookOn(int sid) {
		// lookOnInfo is a comma-led SID list such as ",12,7"; e.g. adding 12 to "" gives ",12",
		// and adding 12 again finds ",12," and is skipped.
		if ((lookOnInfo + ",").indexOf("," + sid + ",") == -1) {
			lookOnInfo += ("," + sid);
		}
	}

	/**
	 * Example: removing 12 from ",5,12,7" finds ",12," at 2 in ",5,12,7,", keeps ",5" and the text
	 * after 2 + 3 characters, ",7", giving ",5,7".
	 */
	public void removeLookOn(int sid) {
		int i = (lookOnInfo + ",").indexOf("," + sid + ",");
		if (i > -1) {
			String s1 = lookOnInfo.substring(0, i);
			String s2 = lookOnInfo.substring(i + ("," + sid).length());
			lookOnInfo = s1 + s2;
		}
	}

	public void removeAllLookOn() {
		this.lookOnInfo = "";
	}

	/**
	 * 获取旁观/等待
	 */
	public String[] getLookOn() {
		// Returns null for an empty list; otherwise drops the leading comma and splits, e.g.
		// ",5,7" gives ["5", "7"].
		String[] str = null;
		if (this.lookOnInfo.length() > 0) {
			str = StringUtil.split(',', lookOnInfo.substring(1));
		}
		return str;
	}

	/**
	 * Created on first use with an initial capacity of 0 that grows by one.
	 */
	public void addChat(String talk) {
		if (chatHistory == null)
			chatHistory = new Vector(0, 1);
		// At 20 entries the oldest, which is last, is dropped before the new line goes in at index
		// 0.
		if (chatHistory.size() >= 20) {
			chatHistory.removeElementAt(chatHistory.size() - 1);
		}
		chatHistory.insertElementAt(talk, 0);
	}

	// ////////////////////////////////////////////////////

	/**
	 * 对象销毁
	 */
	public void releaseGameCanvasResources() {
		// A NullPointerException from the canvas teardown is printed and the rest of the cleanup
		// still runs.
		try {
			gameCanvas.destoryGameCanvas();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		// The arrays are dropped with the instance: it stops taking commands, and the next game
		// starts from a new one.
		playerInfo = null;
		cardInfo = null;
		playScore = null;
		remanentCardNum = null;
		if (this.chatHistory != null) {
			chatHistory.removeAllElements();
			chatHistory = null;
		}
		// Unregistering stops the hall from passing commands here; the gameCanvas field itself is
		// left set.
		hallData.registerGameDataProcessor(null);
		// The next getInstance builds a new instance and runs init again.
		runningGameData = null;
		System.gc();
	}
}

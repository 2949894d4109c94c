/*
 * Keeps the client-side state of one three-seat card table and turns server messages into state
 * changes and canvas repaints. HallData passes each message to processData, which picks a doS
 * handler by key. Each handler reads fields with StringUtil.getCommandItem, updates seats, hand,
 * bids and played cards, then calls the gameCanvas given through setGameCanvas. Player actions go
 * out as small tagged strings through HallData. The drawing helpers read the same state and place
 * each seat in a right, left or bottom box, relative to the seat being viewed; CardOrder and
 * getCardType classify a played hand.
 */
package com.mivaza.game.lord;

import com.mivaza.common.util.ArrayUtil;
import com.mivaza.common.util.StringUtil;
import com.mivaza.game.common.net.IDataPackageListener;
import com.mivaza.game.hall.HallData;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RunningGameData implements IDataPackageListener
{	
	/**
	 * Default screen size in pixels used by every layout helper; it is static, so all drawing
	 * shares it.
	 */
	protected static int SCREEN_W = 128;
	protected static int SCREEN_H = 128;
	
	/**
	 * Hand-type codes, spaced 100 apart with the missile highest. getCardType returns one of them
	 * plus the lead card, and for planes a rank as well.
	 */
	protected static final int LORD_TYPE_MISSILE = 1100;
	protected static final int LORD_TYPE_BOMB = 1000;
	protected static final int LORD_TYPE_ONECARD = 900;
	protected static final int LORD_TYPE_TWOCARD = 800;
	protected static final int LORD_TYPE_THREECARD = 700;
	protected static final int LORD_TYPE_THREEANDONE = 600;
	protected static final int LORD_TYPE_ONEARRANGE = 500;
	protected static final int LORD_TYPE_TWOARRANGE = 400;
	protected static final int LORD_TYPE_THREEARRANGE = 300;
	protected static final int LORD_TYPE_PLANE = 200;
	protected static final int LORD_TYPE_FOURANDTWO = 100;
	
	/**
	 * Own user id, read lazily from HallData by getMySID; 0 means it has not been read yet.
	 */
	private int SID = 0;
	/**
	 * Direction (0 to 2) of the seat shown at the bottom. setMyDir sets it, and while watching it
	 * holds the watched player's seat.
	 */
	private byte DIR = 0;
	/**
	 * Layout values read from the config resource in init: the background colour, the width and
	 * height of one card cell in the sprite sheet, and the horizontal step between overlapping
	 * cards.
	 */
	protected int BGCOLOR = 0;
	protected int CARD_UNIT_W=0;
	protected int CARD_UNIT_H=0;
	protected int CARD_OFFSET=0;
	protected int PLAY_TIMEOUT=60;
	protected boolean PLAY_NEW=false;	
	protected int PLAY_LORD=0;
	
	/**
	 * One row per direction: [0] is the user id and [1] the game status code. The codes used here
	 * include 7 for watching, 21 agreed to start, 22 playing, 23 trustee, 24 game over, 25 bidding
	 * and 0 left.
	 */
	protected int[][] playerInfo = null;

	/**
	 * Comma-led list of watcher ids such as ",12,34". Every lookup appends a trailing comma and
	 * searches for ",id,", so id 1 never matches inside ",12".
	 */
	private String lookOnInfo = "";
	
	/**
	 * Entries 0 to 2 hold each direction's latest play as two-digit codes: "" is a pass and null
	 * means nothing yet. Entry 3 holds the three bottom cards.
	 */
	private String[] cardInfo = null;
	/**
	 * Bid per direction, -1 until that player bids; after game over it holds the final scores.
	 * playMaxScore is the highest bid so far.
	 */
	private byte[] playScore = null;
	private byte playMaxScore = 0;
	
	/**
	 * Hand of the viewed seat, kept in CardOrder order so that indexes match the drawn positions
	 * and the bits of cardPOP.
	 */
	private int[] cardList = null;
	/**
	 * Bit mask of raised cards: bit i set selects cardList[i]. It is cleared after every play
	 * result, and an int's 32 bits cover a 20-card hand.
	 */
	protected static int cardPOP = 0;
	/**
	 * Index of the card under the caret; sendCCallScoreCommand also reads it as the bid cursor.
	 */
	protected byte cardCursor = 0;
	
	/**
	 * User ids of the last reported player, the player due next, and the last player who actually
	 * laid cards (passes leave it alone); each is -1 until set.
	 */
	protected int CurrentPopUser = -1;
	protected int NextPopUser = -1;
	protected int LastPopUser = -1;	
	/**
	 * Cards left per direction, which drawPop shows as "[n]".
	 */
	private byte[] remanentCardNum = null;
	
	/**
	 * Chat lines, newest first, capped at 20 by addChat; null until the first line arrives.
	 */
	private Vector chatHistory = null;
	
	private boolean isMyTurn = false;
	
	/**
	 * The single instance. releaseGameCanvasResources clears it, so the next getInstance builds
	 * and registers a fresh one.
	 */
	private static RunningGameData runningGameData = null;
	private HallData hallData = null;
	private gameCanvas gameCanvas = null;
	
	/**
	 * Builds the instance on first use. The constructor runs init, which registers it with
	 * HallData, so server messages start reaching processData from then on.
	 */
	public static synchronized RunningGameData getInstance()
	{
		if (runningGameData == null)
		{
			runningGameData = new RunningGameData();
		}
		return runningGameData;
	}
	
	private RunningGameData()
	{
		init();
	}	
	public void init()
	{
		// Registering here makes this object the receiver of game messages until
		// releaseGameCanvasResources unregisters it.
		hallData = HallData.getInstance();
		hallData.registerGameDataProcessor(this);
		cardInfo = new String[4];
		playScore = new byte[3];
		remanentCardNum = new byte[3];
		
		// Reads the config resource in 20-byte chunks and appends only the len bytes each read
		// returned. An IOException stops the reading and keeps the text read so far.
		InputStream is = this.getClass().getResourceAsStream("/resources/config/data.px");
		byte[] chars = new byte[20];
		StringBuffer sb = new StringBuffer();
        try
        {
            int len = 0;
            while ((len = is.read(chars, 0, chars.length)) != -1)
            {
                sb.append(ArrayUtil.byteArrayToCharArray(chars), 0, len);
            }
            is.close();
        }
        catch (IOException e)
        {
        }
        
        chars = null;
		String szConfigData = sb.toString();
		sb = null;
	
		// A value that is not numeric makes parseInt throw NumberFormatException out of the
		// constructor.
		BGCOLOR = Integer.parseInt(getConfigData("Game.BGCOLOR=",szConfigData));
		CARD_UNIT_W = Integer.parseInt(getConfigData("Game.CARD_UNIT_W=",szConfigData));
		CARD_UNIT_H = Integer.parseInt(getConfigData("Game.CARD_UNIT_H=",szConfigData));
		CARD_OFFSET = Integer.parseInt(getConfigData("Game.CARD_OFFSET=",szConfigData));
		PLAY_TIMEOUT = Integer.parseInt(getConfigData("Game.PLAY_TIMEOUT=",szConfigData));
		
		int tID = hallData.getMyTID();
		int[][] tUser = hallData.getTUser(tID);
		// The row index is the direction; columns 1 and 2 of each of the first three table-user
		// rows become the id and status.
		playerInfo = new int[3][2];
		playerInfo[0][0]=tUser[0][1];
		playerInfo[0][1]=tUser[0][2];
		playerInfo[1][0]=tUser[1][1];
		playerInfo[1][1]=tUser[1][2];
		playerInfo[2][0]=tUser[2][1];
		playerInfo[2][1]=tUser[2][2];
		tUser = null;
		// DIR decides which playerInfo row getSID returns as the viewed seat.
		setMyDir();
	}
	/**
	 * Returns the text between the key and the next ";", trimmed. For example, key
	 * "Game.CARD_OFFSET=" in "Game.CARD_OFFSET= 6;" gives "6".
	 */
	private String getConfigData(String key,String srcData)
	{
		int iStart = srcData.indexOf(key);
		int iEnd = srcData.indexOf(";",iStart);
		return srcData.substring(iStart+key.length(),iEnd).trim();
	}
	public static void sendSocketCommand(String request) throws Exception
	{
		HallData.sendSocketCommand(request);
	}
	public void sendCStartPlayCommand() throws Exception
	{
		sendSocketCommand("<BODY ID=CSTARTPLAY><SID>"+getSID()+"</SID></BODY>");
	}
	
	/**
	 * Asks to watch a seat: our own id goes in SID and the viewed seat's id in USRID.
	 */
	public void sendCDownByCommand() throws Exception
	{
		sendSocketCommand("<BODY ID=CDOWNBY><SID>"+getMySID()+"</SID><USRID>"+getSID()+"</USRID></BODY>");
	}

	/**
	 * Turns the cursor into a bid: 0 stays 0, 1 becomes 3, 2 stays 2 and 3 becomes 1. The cursor
	 * is reset after sending, so the next bid starts at 0.
	 */
	public void sendCCallScoreCommand() throws Exception
	{
		int realScord = cardCursor;

		if (realScord >0)
		{
			realScord = 4-realScord;
		}
		sendSocketCommand("<BODY ID=CCALLSCORE><SID>"+getMySID()+"</SID><SCORE>"+realScord+"</SCORE></BODY>");
		cardCursor = 0;
	}

	/**
	 * Builds CARDLIST from the raised cards in hand order, padding each to two digits. For a hand
	 * [30,29,5] with cardPOP 0b101, bits 0 and 2 give "3005". CMD is 1 when cards are sent and 0
	 * for a pass with an empty list.
	 */
	public void sendCPopCardCommand() throws Exception
	{
		StringBuffer popCard = null;
		if (cardPOP > 0)
		{
			popCard = new StringBuffer();
			for (int i = 0; i < getCard().length; i++)
			{
				if ((cardPOP >>> i & 1) > 0)
				{
					String szValue = ""+getCard()[i];
					if (szValue.length() == 1)
					{
						szValue = "0" + szValue;
					}
					popCard.append(szValue);
				}
			}
		}

		sendSocketCommand("<BODY id=CPOPCARD><SID>" + getSID()	+ "</SID><CMD>" + ((popCard != null && popCard.length() > 0) ? 1 : 0) + "</CMD><CARDLIST>" + ((popCard != null) ? popCard.toString() : "") + "</CARDLIST></BODY>"); 
		popCard = null;
	}
	
	public void sendCGameExitCommand(int exitCmd) throws Exception
	{
		sendSocketCommand("<BODY id=CGAMEEXIT><SID>"+getSID()+"</SID><CMD>"+exitCmd+"</CMD></BODY>");
	}
	
	/**
	 * Leaves watching: our own id goes in SID and the watched seat's id in BSID.
	 */
	public void sendCByUserExitCommand() throws Exception
	{
		sendSocketCommand("<BODY ID=CBYUSEREXIT><SID>"+getMySID()+"</SID><BSID>"+getSID()+"</BSID></BODY>");
	}
		
	/**
	 * Keys are upper-cased first, so matching ignores case. Each test runs on its own, so an
	 * unknown key does nothing. SRETURN ends the session and leaves for the hall.
	 */
	public void processData(String key, String value)
	{
		key = key.toUpperCase();
		if (key.equals("SDOWNBY")) doSDownBy(value);
		if (key.equals("SSTARTPLAY")) doSStartPlay(value);
		if (key.equals("SUSERCARD")) doSUserCard(value);
		if (key.equals("SBYUSERCARD")) doSBYUserCard(value);
		if (key.equals("SSTARTCALL")) doSStarCall(value);
		if (key.equals("SCALLSCORE")) doSCallScore(value);
		if (key.equals("SENDCALL"))   doSEndCall(value);
		if (key.equals("SPOPCARD"))   doSPopCard(value);
		if (key.equals("SGAMEOVER"))  doSGameOver(value);
		if (key.equals("SRETURN")) doSEndPlay(value);
		if (key.equals("SGAMEEXIT")) doSGameExit(value);
		if (key.equals("SBYUSEREXIT")) doSByUserExit(value);
		if (key.equals("SSTALK")) doSSTalk(value);
	}
	
	/**
	 * Stores the TALK text at the front of the chat history.
	 */
	private void doSSTalk(String value)
	{
		addChat(StringUtil.getCommandItem(value,"TALK"));
	}
	
	/**
	 * Handles two cases. If USRID is present and SID is someone else's, that user has started
	 * watching: HallData gets their table, their seat and status 7, and they join the look-on
	 * list. If USRID is absent, the message is a full table snapshot for this client: hand,
	 * counts, bottom cards, lander, next player and every seat's status. If USRID is present with
	 * our own SID, nothing changes.
	 */
	private void doSDownBy(String value)
	{
		String szTempUserID = StringUtil.getCommandItem(value,"USRID");
		String szTempSID = StringUtil.getCommandItem(value,"SID");
		int sid = 0;
		if (szTempSID != null && szTempSID.length() > 0){sid = Integer.parseInt(szTempSID);}					
		if (szTempUserID != null && sid != getMySID())//观看
		{	
			int usrid = Integer.parseInt(szTempUserID);			
			hallData.setUserInfoIntArray(hallData.getUserIndex(sid),hallData.getTID(usrid));
			hallData.setUserInfoByteArray(hallData.getUserIndex(sid),0,hallData.getDIR(usrid));	
			hallData.setUserInfoByteArray(hallData.getUserIndex(sid),1,(byte)7);
			setUserST(sid,7);
			addLookOn(sid);	
		}
		else if (szTempUserID == null)
		{						
			setMyDir();
			
			String szTempCardList = StringUtil.getCommandItem(value,"CARDLIST");
			String szTempCardCount = StringUtil.getCommandItem(value,"CARDCOUNT");
			if (szTempCardCount != null && szTempCardCount.length() > 0)
			{
				// CARDCOUNT is three ";"-separated numbers in direction order.
				String[] remanentCardNum = StringUtil.split(';',szTempCardCount);
				this.setCard(this.getCard(szTempCardList,false));
				
				for (int i=0; i<3; i++)
				{
					this.remanentCardNum[i] = (byte)Integer.parseInt(remanentCardNum[i]);
				}
				
				cardInfo[3] = StringUtil.getCommandItem(value,"THREECARD");
				
				String szTempLander = StringUtil.getCommandItem(value,"LANDER");
				if (szTempLander != null && szTempLander.length() > 0){
					PLAY_LORD = Integer.parseInt(szTempLander);
				}			
			}
			
			// Here SID names the player due next; a value of 0 or none leaves NextPopUser as it
			// was.
			if (sid > 0)
			{
				NextPopUser = sid;
			}
		
			// ST must hold three ";"-separated codes. Hall codes are mapped to game codes (3→20,
			// 4→21, 5→25, 6→22, 8→23) and any other code is kept, so "6;6;8" sets the seats to 22,
			// 22 and 23.
			String[] userStatusArray = StringUtil.split(';',StringUtil.getCommandItem(value,"ST"));
			
			// The hand is replaced even without CARDCOUNT, and it becomes null when CARDLIST is
			// empty.
			setCard(this.getCard(szTempCardList,false));
			
			for (int i=0; i<3; i++)
			{
				int userStatus = Integer.parseInt(userStatusArray[i]);
				switch (userStatus)
				{
					case 3:
						userStatus = 20;
						break;
					case 4:
						userStatus = 21;
						break;
					case 5:
						userStatus = 25;
						break;
					case 6:
						userStatus = 22;
						break;
					case 8:
						userStatus = 23;//托管
						break;
				}
							
				playerInfo[i][1] = userStatus;
			}

			
			// Our own id joins the look-on list too; getUserST still checks seats first.
			addLookOn(getMySID());
			gameCanvas.paintWelCome();
			gameCanvas.repaint();
			
			szTempUserID = null;
			szTempSID = null;
			userStatusArray = null;
			szTempCardList = null;
		}
	}
	
	/**
	 * Marks the sender as agreed (21) in local state only. The agreement graphics are skipped
	 * while our own status is 24, the result screen.
	 */
	private void doSStartPlay(String value)
	{
		int sid = Integer.parseInt(StringUtil.getCommandItem(value,"SID"));
		setGameUserST(sid,21);
		if (getMyST() != 24)
		{
			gameCanvas.paintForDrawFlag(sid,0);
			gameCanvas.paintForAgreeStart(sid);
			gameCanvas.repaint();
		}
	}
	/**
	 * Handles the deal: the hand comes from CARDLIST in CardOrder order and every seat goes back
	 * to 17 cards. An empty list throws a RuntimeException, and a missing or non-numeric SID makes
	 * parseInt throw.
	 */
	private void doSUserCard(String value)
	{
		int curUserID = Integer.parseInt(StringUtil.getCommandItem(value,"SID"));
		String cardList = StringUtil.getCommandItem(value,"CARDLIST");
		this.cardCursor = 0;
		if (cardList != null && cardList.length() > 0)
		{
			this.setCard(getCard(cardList,false));
			this.remanentCardNum[0] = 17;
			this.remanentCardNum[1] = 17;
			this.remanentCardNum[2] = 17;
			gameCanvas.paintForUserCard();
			gameCanvas.repaint();
		}
		else
		{
			throw new RuntimeException("发牌异常，CARDLIST为空");
		}
		cardList = null;
	}
	
	/**
	 * Does the same for a watcher who receives the watched seat's deal; BYSID must also parse as a
	 * number.
	 */
	private void doSBYUserCard(String value)
	{
		int curUserID = Integer.parseInt(StringUtil.getCommandItem(value,"SID"));
		int curBYUserID = Integer.parseInt(StringUtil.getCommandItem(value,"BYSID"));
		String cardList = StringUtil.getCommandItem(value,"CARDLIST");
		if (cardList != null && cardList.length() > 0)
		{
			this.setCard(this.getCard(cardList,false));
			this.remanentCardNum[0] = 17;
			this.remanentCardNum[1] = 17;
			this.remanentCardNum[2] = 17;
			gameCanvas.paintForUserCard();
			gameCanvas.repaint();
		}
		else
		{
			throw new RuntimeException("发牌异常，CARDLIST为空");
		}
		cardList = null;
	}
	
	/**
	 * Starts the bidding: every seat goes to 25 and every bid to -1, which drawScoreResult shows
	 * as blank. Only the first bidder's client opens the bid cursor.
	 */
	private void doSStarCall(String value)
	{
		int sid = Integer.parseInt(StringUtil.getCommandItem(value,"SID"));
		setGameUserST(25);
		playScore[0] = -1;
		playScore[1] = -1;
		playScore[2] = -1;
		playMaxScore = 0;
		this.isMyTurn = sid == SID;
		if (sid == SID)
		{
			gameCanvas.DrawStep = 1;
			gameCanvas.setDownStart();
			gameCanvas.paintForStarCall();
			gameCanvas.repaint();
		}
	}
		
	/**
	 * SIDSCORE is the sender's bid, stored by direction; SCORE is the highest bid so far; NSID is
	 * the next bidder, whose client gets the cursor. The null check rebuilds playScore, so the
	 * length test that follows always passes.
	 */
	private void doSCallScore(String value)
	{
		int sid = Integer.parseInt(StringUtil.getCommandItem(value,"SID"));
		int score = Integer.parseInt(StringUtil.getCommandItem(value,"SCORE"));
		int sidScore = Integer.parseInt(StringUtil.getCommandItem(value,"SIDSCORE"));			
		
		NextPopUser = Integer.parseInt(StringUtil.getCommandItem(value,"NSID"));
		if (playScore == null){
			playScore = new byte[3];
		}
		
		this.isMyTurn = NextPopUser == SID;
		
		if (NextPopUser == SID)
		{
			gameCanvas.setDownStart();
			gameCanvas.DrawStep = 1;
		}
		
		if (playScore != null && playScore.length > 0)
		{
			playScore[getUserDir(sid)] = (byte)sidScore;
			playMaxScore = (byte)score;
			gameCanvas.paintForCallResult(sid);
			gameCanvas.repaint();			
		}
	}
	/**
	 * Ends the bidding: SID is the lander and BOTTCARDLIST the three bottom cards. Every seat goes
	 * to 22, every count resets to 17, and the lander gets 3 more for 20. An empty list throws.
	 */
	private void doSEndCall(String value)	{
		PLAY_LORD = Integer.parseInt(StringUtil.getCommandItem(value,"SID"));
		String bottomCardList = StringUtil.getCommandItem(value,"BOTTCARDLIST");			
		this.setGameUserST(22);
		
		if (bottomCardList != null && bottomCardList.length() > 0)
		{
			remanentCardNum[0] = 17;
			remanentCardNum[1] = 17;
			remanentCardNum[2] = 17;
			remanentCardNum[getUserDir(PLAY_LORD)] += 3;
			cardInfo[3] = bottomCardList;
			
			this.isMyTurn = PLAY_LORD == SID;
			
			if (getUserDir(PLAY_LORD) == getMyDir())
			{
				// Expects the hand to hold exactly 17 cards at this point, filling indexes 0 to
				// 16, so the bottom cards go to 17 to 19 before the 20 are reordered.
				int[] sortCardArray = new int[20];
				for (int i=0;i<getCard().length;i++)
				{
					sortCardArray[i] = getCard()[i];
				}
				
				int[] bottomCardArray = getCard(bottomCardList);
				if (bottomCardArray != null)
				{
					for (int i=0;i<3;i++)
					{
						sortCardArray[i+17] = bottomCardArray[i];
					}
				}
							
				this.CardOrder(sortCardArray);
				setCard(sortCardArray);					
			}
			
			gameCanvas.paintForEndCall(PLAY_LORD);
			// The lander opens play and may not pass, so the lander's client is forced to play.
			if (PLAY_LORD == SID)
			{
				gameCanvas.setDownStart();
				gameCanvas.setMustPop();
				gameCanvas.paintForCursor();
			}
			gameCanvas.repaint();
		}
		else
		{
			throw new RuntimeException("地主牌异常，地主牌为空");
		}
	}
	/**
	 * 出牌
	 * @param value
	 */
	private void doSPopCard(String value)
	{
		cardCursor = 0;
		
		String error = StringUtil.getCommandItem(value,"ERR");
		// A rejected play shows the message and clears the selection. If we are next, our turn
		// reopens, and we must play rather than pass when we laid the last cards, since everyone
		// else passed.
		if (error != null && error.length() > 0)
		{
			gameCanvas.showMessage("出牌错误",error);
			cardPOP = 0;
			if (NextPopUser==this.getMySID())
			{				
				this.isMyTurn = true;
				
				if (LastPopUser==this.getSID())
				{
					gameCanvas.setMustPop();
				}
				gameCanvas.setDownStart();					
			}
			gameCanvas.repaint();
		}
		else
		{
			CurrentPopUser = Integer.parseInt(StringUtil.getCommandItem(value,"SID"));
			NextPopUser = Integer.parseInt(StringUtil.getCommandItem(value,"NSID"));
			
			String cardList = StringUtil.getCommandItem(value,"CARDLIST");
			if (cardList == null){cardList = "";}
			
			// The play is stored under the player's direction; an empty list records a pass, which
			// drawPop prints as PASS.
			cardInfo[getUserDir(CurrentPopUser)] = cardList;
			if (cardList.length() > 0)
			{
				// Removes the played codes from the viewed hand by value: [30,29,5] minus "29"
				// leaves [30,5], which is then reordered. newCard is sized as the hand minus the
				// number of played cards.
				if (getUserDir(CurrentPopUser)==getMyDir())
				{
					int[] popCard = getCard(cardList);
					int[] newCard = new int[getCard().length-popCard.length];
					
					int k = 0;
					for (int i=0;i<getCard().length;i++)
					{
						boolean pop = true;
						for (int j=0;j<popCard.length;j++)
						{
							if (getCard()[i] == popCard[j])
							{
								pop = false;
								break;
							}
						}
						if (pop)	newCard[k++] = getCard()[i];
					}
					
					popCard = null;
					
					this.CardOrder(newCard);
					setCard(newCard);
					newCard = null;
				}
				
				// Each card takes two characters, so "3005" takes 2 off the count. Passes keep
				// LastPopUser, which is how drawPop and the must-play rule detect a full round of
				// passes.
				remanentCardNum[getUserDir(CurrentPopUser)] -= (cardList.length()/2);					
				LastPopUser = CurrentPopUser;
			}			
			gameCanvas.paintForPOP();
			
			cardPOP = 0;
			// Our turn opens only while our seat is in play (22); a trustee seat (23) stays
			// closed.
			if (NextPopUser==this.getMySID() && getMyST() == 22)
			{				
				this.isMyTurn = true;
				
				if (LastPopUser==this.getSID())
				{
					gameCanvas.setMustPop();
				}
				gameCanvas.setDownStart();					
				gameCanvas.paintForCursor();
			}
			gameCanvas.repaint();
		}			
	}
	/**
	 * Game result: every seat's status becomes 24 and the canvas draws the end screen from the new
	 * scores and card lists.
	 */
	private void doSGameOver(String value)
	{		
		String item = StringUtil.getCommandItem(value,"SID");
		cardPOP = 0;
		
		if (item != null && item.length() > 0)
		{
			// SID is only checked for presence. SCORE and CARDLIST need three entries each.
			item = StringUtil.getCommandItem(value,"SCORE");
			
			String[] scoreArray = StringUtil.split(';',item);
			
			item = StringUtil.getCommandItem(value,"CARDLIST");
			
			String[] cardListArray = StringUtil.split(';',item);
			
			for (int i=0;i<3;i++)
			{
				playScore[i] = (byte)Integer.parseInt(scoreArray[i]);
				cardInfo[i] = cardListArray[i];
				playerInfo[i][1] = 24;
			}
			
							
			scoreArray = null;
			item = null;		
			cardListArray = null;
			
			gameCanvas.paintForEnd();
			gameCanvas.repaint();
		}
	}
	/**
	 * At session end HallData status is reset for the three players and every watcher, the look-on
	 * list is emptied and canvas resources are released. The gameCanvas field still refers to the
	 * canvas afterwards, so BackToHall can still be called on it.
	 */
	private void doSEndPlay(String value)
	{
		cardPOP = 0;
		for (int i=0;i<this.playerInfo.length;i++)
		{
			hallData.resetUserStatus(playerInfo[i][0]);
		}		
		String[] lookOnArray = this.getLookOn();
		if (lookOnArray != null && lookOnArray.length > 0)
		{
			for (int i=0;i<lookOnArray.length;i++)
			{
				int curUserID = Integer.parseInt(lookOnArray[i]);
				hallData.resetUserStatus(curUserID);
			}
		}
		
		lookOnArray = null;
		removeAllLookOn();
		
		this.releaseGameCanvasResources();
		gameCanvas.BackToHall();
	}
	
	/**
	 * Maps CMD as 0 → 23 trustee, 1 → 0 left and 2 → 22 back in play, keeping any other value. Our
	 * own leave closes the game. Otherwise the canvas redraws the seat's trustee flag (1 for
	 * trustee, 2 otherwise) and the plays.
	 */
	private void doSGameExit(String value)
	{
		int curUserID = Integer.parseInt(StringUtil.getCommandItem(value,"SID"));
		int userStatus = Integer.parseInt(StringUtil.getCommandItem(value,"CMD"));
		if (userStatus==0)	userStatus = 23;
		else if (userStatus==1)	userStatus = 0;
		else if (userStatus==2)	userStatus = 22;

		this.setGameUserST(curUserID,userStatus);
		if (curUserID==this.getMySID() && userStatus == 0)
		{
			this.releaseGameCanvasResources();
			gameCanvas.BackToHall();
		}
		else
		{
			try
			{
				// Going into trustee drops one's own turn as a pass does: the server plays for us.
				if (curUserID==this.getMySID() && userStatus == 23)
				{
					this.isMyTurn = false;
					gameCanvas.isMustPop = false;
					gameCanvas.setDownZero();
				}
				gameCanvas.paintForTrustee(curUserID, (userStatus==23) ? 1 : 2);
				gameCanvas.paintForPOP();
				gameCanvas.repaint();
			}
			catch (NullPointerException e)
			{
			}
		}
	}
	
	/**
	 * A watcher left: HallData gets table -1, seat -1 and status 0. If that watcher is us, the
	 * game closes.
	 */
	private void doSByUserExit(String value)
	{
		int curUserID = Integer.parseInt(StringUtil.getCommandItem(value,"SID"));
		hallData.setUserInfoIntArray(hallData.getUserIndex(curUserID),-1);
		hallData.setUserInfoByteArray(hallData.getUserIndex(curUserID),0,(byte)-1);
		hallData.setUserInfoByteArray(hallData.getUserIndex(curUserID),1,(byte)0);
		
		this.removeLookOn(curUserID);
		this.setUserST(curUserID, 0);
		if (curUserID == getMySID())
		{
			releaseGameCanvasResources();
			gameCanvas.BackToHall();
		}
	}
	
	/**
	 * Stores the array itself; the caller is responsible for its order.
	 */
	public void setCard(int[] cardList)
	{
		this.cardList = cardList;
	}
	public void setGameCanvas(gameCanvas gc)
	{
		gameCanvas = gc;
	}
	/**
	 * While HallData reports us as watching (7), the viewed seat is the watched user's, so the
	 * table is drawn from that player's side.
	 */
	public void setMyDir()
	{
		if (hallData.getMyST() == 7)
			DIR = hallData.getDIR(hallData.getDownByTargetUser());
		else
			DIR = hallData.getMyDIR();
	}
	/**
	 * Uses getSID(), the viewed seat, not necessarily our own id.
	 */
	public synchronized void setMyST(int ST)
	{
		this.setUserST(getSID(), ST);
	}
	/**
	 * Updates the row of a seated user and copies the status into HallData; an id that holds no
	 * seat changes nothing.
	 */
	public synchronized void setUserST(int usrid,int ST)
	{
		for (int i=0;i<3;i++)
		{
			if (playerInfo[i][0]==usrid)
			{
				playerInfo[i][1] = ST;
				hallData.setUserST(playerInfo[i][0],(byte)playerInfo[i][1]);	
				break;
			}			
		}		
	}
	/**
	 * Local-only update: HallData keeps the old status until synchronizeStatus pushes it.
	 */
	public void setGameUserST(int usrid,int ST)
	{
		for (int i=0;i<3;i++)
		{
			if (playerInfo[i][0]==usrid)
			{
				playerInfo[i][1] = ST;	
				break;
			}			
		}
	}
	/**
	 * Sets the same status on all three seats, locally only.
	 */
	public void setGameUserST(int ST)
	{
		for (int i=0;i<3;i++)
		{
			playerInfo[i][1] = ST;			
		}
	}
	
	public void setMyTurn(boolean myTurn)
	{
		this.isMyTurn = myTurn;
	}
	
	/**
	 * On our turn it returns HallData's own id. Otherwise it returns that same id only if we hold
	 * a seat, and -1 if we don't.
	 */
	public int getCurrentSID()
	{
		if (isMyTurn)
		{
			return hallData.getSID();
		}
		else
		{
			for (int i=0;i<3;i++)
			{
				if (playerInfo[i][0]==hallData.getSID())
				{
					return playerInfo[i][0];
				}
			}
		}
		
		return -1;
	}
	public boolean getMyTurn()
	{
		return isMyTurn;
	}
	/**
	 * Cached after the first non-zero read.
	 */
	public int getMySID()
	{
		if (SID == 0)SID = hallData.getSID();
		return SID;
	}
	/**
	 * Id of the seat at DIR, the viewed seat, which differs from our own id while watching; -1
	 * only when DIR is outside 0 to 2.
	 */
	public int getSID(){
		for (int i=0;i<3;i++)
		{
			if (i==getMyDir())	return playerInfo[i][0];
		}
		return -1;
	}
	/**
	 * Looks at the seats first, then returns 7 for any listed watcher, and otherwise asks
	 * HallData.
	 */
	public byte getUserST(int usrid)
	{
		for (int i=0;i<3;i++)
		{
			if (playerInfo[i][0]==usrid)	return (byte)playerInfo[i][1];
		}
		String check = lookOnInfo+",";
		if (check.indexOf((","+usrid+","))>=0)
		{
			return 7;
		}
		else
		{
			return hallData.getST(usrid);
		}
	}
	public byte getUserST(){
		return getUserST(getSID());
	}
	public byte getMyST(){
		return getUserST(getMySID());
	}
	public int getMyDir(){
		return DIR;
	}
	/**
	 * A seated user maps to their row index; anyone else falls back to HallData's direction.
	 */
	public byte getUserDir(int usrid)
	{
		for (byte i=0;i<3;i++)
		{
			if (playerInfo[i][0]==usrid)	return i;
		}
		return hallData.getDIR(usrid);
	}
	public int[] getPlayerInfo(int i)
	{
		return playerInfo[i];
	}
	
	/**
	 * Parses a string of two-digit codes, which needs an even length: "053052" gives [5,30,52].
	 * Two or more cards are then put in CardOrder order. Null or empty input gives null.
	 */
	public int[] getCard(String cardList,boolean issort)
	{
		if (cardList != null && cardList.length() != 0)
		{
			int[] _cardList = new int[cardList.length()/2];
			for (int i=0;i<cardList.length();i=i+2)
			{
				_cardList[i/2]=Integer.parseInt(cardList.substring(i,i+2));
			}
			if (_cardList != null && _cardList.length>1)this.CardOrder(_cardList);
			return _cardList;
		}
		return null;
	}
	/**
	 * Parses the same way but keeps the order received.
	 */
	public int[] getCard(String cardList)
	{
		if (cardList != null && cardList.length() != 0)
		{
			int[] _cardList = new int[cardList.length()/2];
			for (int i=0;i<cardList.length();i=i+2){
				_cardList[i/2]=Integer.parseInt(cardList.substring(i,i+2));
			}
			return _cardList;
		}
		return null;
	}
	public int[] getCard(){
		return cardList;
	}
	/**
	 * Returns the latest play with cards in it, since LastPopUser moves only when cards were laid;
	 * before any play it returns null.
	 */
	public String getLastCard(){
		if (LastPopUser == -1){
			return null;
		}
		else
		{
			byte usrDir = getUserDir(LastPopUser);
			return cardInfo[usrDir];
		}		
	}
	/**
	 * Bottom cards in plain descending order, without grouping. A null entry gives null, because
	 * both calls return early on null.
	 */
	public int[] getLordCard()
	{
		int[] curCard = getCard(cardInfo[3]);
		this.CardOrderB2S(curCard);
		
		return curCard;
	}
	
	public Vector getChatHistory()
	{
		return chatHistory;
	}
	
	public byte getMaxScore()
	{
		return playMaxScore;
	}
	/**
	 * Pushes the statuses kept by setGameUserST into HallData.
	 */
	public void synchronizeStatus()
	{
		hallData.setUserST(playerInfo[0][0],(byte)playerInfo[0][1]);
		hallData.setUserST(playerInfo[1][0],(byte)playerInfo[1][1]);
		hallData.setUserST(playerInfo[2][0],(byte)playerInfo[2][1]);
	}
	/**
	 * Takes a hand already ordered by CardOrder (groups first, descending). A card's rank is
	 * value/4, and 52 and 53 share rank 13. The result is a type constant plus the first card,
	 * e.g. a single 30 gives 930 and the pair 53,52 gives 1153. 0 means no type matched.
	 */
	public int getCardType(int[] cardList)
	{
		if (cardList == null || cardList.length == 0)return 0;
		int length = cardList.length;
		int cardType = 0;
		switch (length)
		{
			case 1:	//onecard
				cardType = LORD_TYPE_ONECARD;
				break;
			case 2:	//twocard
				// A pair is two cards of the same rank. The missile test after it overrides that
				// for rank 13, the 52 and 53 pair.
				if (cardList[0]/4==cardList[1]/4)
					cardType = LORD_TYPE_TWOCARD;
				if (cardList[0]/4==cardList[1]/4 && cardList[0]/4==13)
					cardType = LORD_TYPE_MISSILE;
				break;
			case 3:	//threecard
				// Three cards match only if all share a rank.
				int temp = 1;
				for (int i=1;i<3;i++)	
				{
					if (cardList[i-1]/4 == cardList[i]/4)	temp++;	
				}
				if (temp==3)
					cardType = LORD_TYPE_THREECARD;
				break;
			case 4:	//threeandone or bomb
				// Counted against the first card, which CardOrder puts in the largest group, so two
				// pairs count 2 and match nothing.
				temp = 1;
				for (int i=1;i<4;i++)
				{
					if (cardList[0]/4 == cardList[i]/4)temp++;	
				}
				if (temp==3)	cardType = LORD_TYPE_THREEANDONE;
				if (temp==4)	cardType = LORD_TYPE_BOMB;
				break;
			case 5:	//arrange or threeandtwo
				// A five-card straight needs each card one rank below the one before, such as
				// ranks 7,6,5,4,3, and any rank-12 card breaks it. Otherwise three of the lead
				// rank followed by a pair, such as ranks 7,7,7,2,2, returns the THREEANDONE code.
				temp = 1;	
				
				for (int i=1;i<5;i++)
				{
					if (cardList[i-1]/4-cardList[i]/4 == 1)	temp++;	
				}
				if (temp==5)
				{
					for (int i=0;i<5;i++)
					{
						if (cardList[i]/4 == 12){temp=0;}
					}
				}	
				if (temp==5){
					cardType = LORD_TYPE_ONEARRANGE;
				}
				else
				{
					temp = 1;
					for (int i=1;i<3;i++)
					{
						if (cardList[0] / 4 == cardList[i] / 4)	temp++;	
					}
					if (temp==3 && cardList[3]/4==cardList[4]/4)
					{
						cardType = LORD_TYPE_THREEANDONE;		
					}	
				}
				break;
			default:	//arrange, twoarrange, threearrange, fourandtwo or plane
				// Six or more cards are tested in order: straight, consecutive pairs, consecutive
				// triples, four with two, then plane. The first match wins.
				temp = 1;
				for (int i=1;i<cardList.length;i++)
				{
					if (cardList[i-1]/4-cardList[i]/4 == 1)	temp++;	
				}
				if (temp==cardList.length)
				{
					for (int i=0;i<cardList.length;i++)
					{
						if (cardList[i]/4 == 12){temp=0;}
					}
				}										
				if (temp==cardList.length){
					cardType = LORD_TYPE_ONEARRANGE;
					break;
				}
				// Consecutive pairs: each odd index must match the card before it and not be rank
				// 12, and neighbouring pairs must be one rank apart. Ranks 7,7,6,6,5,5 pass.
				if (cardList.length%2==0)
				{
					boolean flag = false;
					for (int i=1;i<cardList.length;i+=2)
					{
						if (cardList[i]/4 != cardList[i-1]/4 || cardList[i]/4 == 12){
							flag = true;
						}
					}
					if (!flag)
					{						
						for (int i=2;i<cardList.length;i+=2)
						{
							if (cardList[i-1]/4 - cardList[i]/4 != 1)
							{
								flag = true;	
							}							
						}
					}
					if (!flag)
					{
						cardType = LORD_TYPE_TWOARRANGE;
						break;
					}
				}
				if (cardList.length%3==0)
				{
					boolean flag = false;
					for (int i=2;i<cardList.length;i+=3)
					{
						if (cardList[i]/4 != cardList[i-1]/4 || cardList[i-1]/4 != cardList[i-2]/4 || cardList[i]/4 == 12){
							flag = true;
						}
					}
					if (!flag)
					{						
						for (int i=3;i<cardList.length;i+=3)
						{
							if (cardList[i-1]/4 - cardList[i]/4 != 1)	{flag = true;}							
						}
					}
					if (!flag)
					{
						cardType = LORD_TYPE_THREEARRANGE;
						break;
					}
				}
				// Four of the lead rank followed by two singles (6 cards) or by pairs at indexes
				// 4-5 and 6-7 (8 cards).
				if (cardList.length == 6 || cardList.length == 8)
				{
					temp = 1;
					for (int i=1;i<cardList.length;i++)
					{
						if (cardList[0]/4==cardList[i]/4)
						{
							temp++;
						}
					}
					if (temp==4 && cardList.length == 6)
					{
						cardType = LORD_TYPE_FOURANDTWO;
						break;
					}
					if (temp==4  && cardList[4]/4==cardList[5]/4	&& cardList[6]/4==cardList[7]/4 )
					{
						cardType = LORD_TYPE_FOURANDTWO;
						break;
					}
				}
				// For planes, mark counts the leading triple cards: 8→6, 10→6, 12→9, 15→9, 16→12,
				// 20→12; the rest are wings. Sizes 8, 12 and 16 take any wings, 10 and 15 need
				// pairs, and 20 needs four pairs counted from the end.
				if (cardList.length == 8 || cardList.length == 10 || cardList.length == 12 || cardList.length == 15 || cardList.length == 16 || cardList.length == 20)
				{
					int mark = 0;
					switch (cardList.length)
					{
					case 8:
						mark = cardList.length-2;
						break;
					case 10:
						mark = cardList.length-4;
						break;
					case 12:
						mark = cardList.length-3;
						break;
					case 15:
						mark = cardList.length-6;
						break;
					case 16:
						mark = cardList.length-4;
						break;
					case 20:
						mark = cardList.length-8;
					}
					
					boolean flag = false;
					int startIndex = 0;
					for (int i=2;i<mark;i+=3)
					{
						startIndex = i;
						if (cardList[i]/4 != cardList[i-1]/4 || cardList[i-1]/4 != cardList[i-2]/4 || cardList[i]/4 == 12){
							flag = true;
						}
					}
					if (!flag)
					{						
						for (int i=3;i<mark;i+=3)
						{
							if (cardList[i-1]/4 - cardList[i]/4 != 1)	{flag = true;}							
						}						
						if (!flag)
						{							
							if (cardList.length==8||cardList.length==12||cardList.length==16)
							{
								// Worked example: [31,30,29,27,26,25,10,5] has ranks
								// 7,7,7,6,6,6,2,1 and mark 6. The triples pass and 7-6 is 1.
								// startIndex ends at 5, so cardType is 200+6=206, returned as
								// 206+31=237.
								cardType = LORD_TYPE_PLANE + cardList[startIndex]/4;	
							}
							else if (cardList.length==10&&cardList[6]/4==cardList[7]/4&&cardList[8]/4==cardList[9]/4)
							{
								cardType = LORD_TYPE_PLANE + cardList[startIndex]/4;	
							}
							else if (cardList.length==15&&cardList[9]/4==cardList[10]/4&&cardList[11]/4==cardList[12]/4&&cardList[13]/4==cardList[14]/4)
							{
								cardType = LORD_TYPE_PLANE + cardList[startIndex]/4;
							}
							else if (cardList.length==20)
							{
								temp = 0;
								for (int i=cardList.length-1;i>=13;i-=2)
								{
									if (cardList[i]/4==cardList[i-1]/4)	temp++;	
								}
								if (temp==4)
								cardType = LORD_TYPE_PLANE + cardList[startIndex]/4;
							}
						}								
					}	
				}
		}
				
		return cardType == 0 ? 0 : cardType+cardList[0];
	}
	
	/**
	 * Orders cards descending with bigger groups first. After a descending sort, each run of equal
	 * rank gets (size-1)×100 added: four of a kind +300, three +200, a pair +100, and a 53,52 pair
	 * +400. A second sort and %100 then restore the codes. [40,30,29,28] gives 40,230,229,228,
	 * which ends as 30,29,28,40. Codes must stay below 100 for %100 to restore them.
	 */
	public void CardOrder(int[] cardList){
		if (cardList == null || cardList.length <= 1)	return;
		QuickSort(cardList,0,cardList.length-1);
		for (int i=0;i<cardList.length;i++)
		{
			if (i < cardList.length-1)
			{
				if ((cardList[i]==53 && cardList[i+1]==52))
				{
					cardList[i]+=400;
					cardList[i+1]+=400;
					i++;
					continue;
				}
			}
			// Tries x from 3 down, so the longest run starting at i is found; the sort has already
			// put a run's members next to each other.
			for (int x=3;x>=0;x--)
			{
				if (i + x < cardList.length){
					if (cardList[i+x]/4 == cardList[i]/4)
					{
						for (int y=0;y<=x;y++)
						{
							cardList[i+y]=cardList[i+y]+x*100;
						}
						i+=x;
						break;
					}
				}
			}
		}
		QuickSort(cardList,0,cardList.length-1);
		for (int i=0;i<cardList.length;i++)
		{
			cardList[i]=cardList[i]%100;
		}
		
	}
	
	/**
	 * Plain descending sort with no grouping.
	 */
	public void CardOrderB2S(int[] cardList)
	{
		if (cardList == null || cardList.length <= 1)	return;
		QuickSort(cardList,0,cardList.length-1);
	}
	
	 /**
	  * Partitions in place around the middle element, descending: the left index skips values
	  * above the pivot and the right index skips values below it.
	  */
	 void QuickSort(int[] srcArray, int iStart, int iEnd)
	 {
			int loop1 = iStart;
			int loop2 = iEnd;
			
			if (iEnd > iStart)
			{
				int seed = srcArray[(iStart + iEnd) / 2];
				while (loop1 <= loop2)
				{
					while ((loop1 < iEnd) && (srcArray[loop1] > seed))loop1++;
					while ((loop2 > iStart) && (srcArray[loop2] < seed))loop2--;
					if (loop1 <= loop2)
					{
						swap(srcArray,loop1,loop2);
						loop1++;
						loop2--;
					}
				}
				if (iStart < loop2){
					QuickSort(srcArray, iStart, loop2);
				}
				if (loop1 < iEnd){
					QuickSort(srcArray, loop1, iEnd);
				}
			}
	 }

	//array 为目标数组,i和j为要交换两个变量的位置
	private void swap(int[] array, int i, int j)
	{
		int temp = array[i];
		array[i] = array[j];
		array[j] = temp;	
	}

	/**
	 * cardPop -1 means no room is kept for raised cards.
	 */
	protected void drawCard(Graphics g,int[] popCardList,int y,int x,Image cardImg)
	{
		drawCard(g,popCardList,y,x,cardImg,-1);
	}
	
	/**
	 * Cards overlap by CARD_OFFSET, so the width is (n-1)·CARD_OFFSET+CARD_UNIT_W. For 17 cards
	 * with offset 6 and width 12 that is 108, centred at x 10 on a 128-wide screen when x is -1.
	 * The area is cleared to BGCOLOR before drawing.
	 */
	protected void drawCard(Graphics g,int[] popCardList,int y,int x,Image cardImg,int cardPop)
	{
		if (popCardList==null || cardImg==null) return ;
		if (popCardList.length<=0) return ;
		
		int w=(popCardList.length-1)*CARD_OFFSET+CARD_UNIT_W;
		int h=CARD_UNIT_H;			
		if (cardPop > 0) h = CARD_UNIT_H+CARD_UNIT_H/2;
		
		if (x==-1){
			if (SCREEN_W-w>0) x=(SCREEN_W-w)/2;
			else x=0;
		}
		
		int py = y;
		// With cardPop 0 or more the cleared area starts half a card higher to leave lift room. It
		// is 1.5 cards tall only when cardPop is above 0.
		if (cardPop > -1) py = y - CARD_UNIT_H/2;
		/*Draw Blank For Card*/
		g.setClip(x,py,w,h);
		g.setColor(BGCOLOR);
		g.fillRect(x,py,w,h);
		g.setClip(x,py,w,h);
		/*Draw Card*/
		for (int i=0,ix=0,iy=0;i<popCardList.length;i++)
		{
			int cardValue = popCardList[i];
			if (cardValue < 0){cardValue += 55;}
			ix=x+CARD_OFFSET*i;			
			// Sprite sheet layout: the column is the rank (value/4) and the row the suit
			// (value%4), with 52 and 53 in row 4, columns 0 and 1. The sheet is drawn shifted by
			// the cell's offset inside a one-card clip, so only that cell shows.
			if (cardValue < 52){
				ix=ix-(cardValue/4)*CARD_UNIT_W;
				iy=(cardValue%4)*CARD_UNIT_H;
			}
			else{
				ix=ix-(cardValue%2)*CARD_UNIT_W;
				iy=(4)*CARD_UNIT_H;				
			}
			py = y;
			if (cardPop > 0){
				// Bit i of cardPop raises card i by half a card height.
				if (((cardPop >>> i) & 1) == 1)	py = y - CARD_UNIT_H/2;
			}			
			g.setClip(x+CARD_OFFSET*i,py,CARD_UNIT_W,CARD_UNIT_H);
			g.drawImage(cardImg,ix,py-iy,Graphics.LEFT|Graphics.TOP);	
			g.setClip(x+CARD_OFFSET*i,py,CARD_UNIT_W,CARD_UNIT_H);
		}				
	}		

	/**
	 * Draws the bottom cards side by side along the top, one pixel apart, as a group of width
	 * 3·CARD_UNIT_W+2 centred on the screen.
	 */
	protected void drawLordCard(Graphics g,int[] popCardList,Image cardImg)
	{
		if (popCardList==null || cardImg==null) return ;
		if (popCardList.length<=0) return ;
		int w = CARD_UNIT_W*3+2;
		int x = 0;
		int y = 0;
				
		for (int i=0,ix=0,iy=0;i<popCardList.length;i++)
		{
			x = i*(CARD_UNIT_W+1) + ((SCREEN_W-w)/2);
			
			ix=x;			
			if (popCardList[i] < 52)
			{
				ix=ix-(popCardList[i]/4)*CARD_UNIT_W;
				iy=(popCardList[i]%4)*CARD_UNIT_H;				
			}
			else{
				ix=ix-(popCardList[i]%2)*CARD_UNIT_W;
				iy=(4)*CARD_UNIT_H;			
			}
			g.setClip(x,y,CARD_UNIT_W,CARD_UNIT_H);
			g.drawImage(cardImg,ix,y-iy,Graphics.LEFT|Graphics.TOP);	
			g.setClip(x,y,CARD_UNIT_W,CARD_UNIT_H);
		}
	}	
	
	/**
	 * Draws names and avatars into a new screen-size image in seat order after the viewed seat. i
	 * 0 is the next seat (right box), i 1 the seat after it (left box) and i 2 the viewed seat
	 * (bottom), which gets only its name at g_width. userPics holds two half-width avatars, and
	 * hallData.getSex chooses between them.
	 */
	protected Image getUserPics(Image userPics,int g_width)
	{	
		Image imgDist = Image.createImage(SCREEN_W,SCREEN_H);	
		Graphics g = imgDist.getGraphics();
		g.setColor(runningGameData.BGCOLOR);
		g.fillRect(0,0,SCREEN_W,SCREEN_H);
		Font font = g.getFont();
	
		int x = 0,ty = 0,tx = 0,picy=0;
		char[] wordCharArray = null;
		int myDir = getMyDir();
		for (int i=0;i<3;i++)
		{
			if (++myDir > 2) {myDir = 0;}/*屏幕右框显示当前用户下一位，依依类推*/
			int userID = playerInfo[myDir][0];				
			String sTemp = hallData.getUN(userID);
			wordCharArray = sTemp.toCharArray();
			int nameWidth = font.charsWidth(wordCharArray, 0, wordCharArray.length);		
			switch (i)
			{
				case 0:
					tx = SCREEN_W-nameWidth;x = SCREEN_W-userPics.getWidth()/2;
					ty = 0;
					picy = CARD_UNIT_H;
					break;
				case 1:
					tx = x = 0;
					ty = 0;
					picy = CARD_UNIT_H;
					break;
				case 2:
					tx = g_width;
					x = 0;
					picy = 0;
					ty = SCREEN_H-font.getHeight();
					break;
			}
			if (i<2)
			{
				g.setClip(x,picy,userPics.getWidth()/2,userPics.getHeight());
				g.drawImage(userPics,x-(( hallData.getSex(userID).equals("男")) ? 0 : 1)*userPics.getWidth()/2,picy,Graphics.LEFT|Graphics.TOP);
				g.setClip(x,picy,userPics.getWidth()/2,userPics.getHeight());
			}
			g.setClip(tx,ty,nameWidth,font.getHeight());
			g.setColor(0,0,0);
			g.drawString(sTemp,tx,ty,Graphics.LEFT|Graphics.TOP);
			g.setClip(tx,ty,nameWidth,font.getHeight());
			
			wordCharArray = null;
		}
		font = null;
		
		return imgDist;
	}
	
	protected void drawFlag(Graphics g,int userID,Image flagPic,Image borderPic,int flagType,int g_width) 
	{
		int x = 0,y = 0;
		int myDir = getMyDir();
		// Maps a seat to a box as (dir+2-myDir) wrapped into 0 to 2: 2 for the viewed seat
		// (bottom), 0 for the next (right), 1 for the previous (left). With myDir 1, dir 2 gives 3
		// → 0 and dir 0 gives 1.
		int fDir = getUserDir(userID)+2-myDir;
		if (fDir > 2) fDir -= 3;/*屏幕左框显示当前用户上一位，依依类推*/
		
		switch (fDir)
		{
			case 0:
				x = SCREEN_W - flagPic.getWidth()/2;
				y = CARD_UNIT_H;
				break;
			case 1:
				x = 0;
				y = CARD_UNIT_H;
				break;
			case 2:
				x = g_width;
				y = SCREEN_H-borderPic.getHeight();
				break;
		}
		//画
		g.setClip(x,y,borderPic.getWidth()/2,borderPic.getHeight());
		// flagType 0 or 1 picks the left or right half of borderPic. A value of 2 or more draws
		// the half of flagPic chosen by sex in the side boxes and clears the bottom box instead.
		if (flagType < 2)
		{
			g.drawImage(borderPic,x-((flagType==0) ? 0 : borderPic.getWidth()/2),y,Graphics.LEFT|Graphics.TOP);
		}
		else
		{
			if (fDir < 2)
			{
				g.drawImage(flagPic,x-(( hallData.getSex(userID).equals("男")) ? 0 : flagPic.getWidth()/2),y,Graphics.LEFT|Graphics.TOP);					
			}
			else
			{
				g.setColor(BGCOLOR);
				g.fillRect(x,y,borderPic.getWidth()/2,borderPic.getHeight());
			}
			g.setClip(x,y,borderPic.getWidth()/2,borderPic.getHeight());
		}
	}
	
	/**
	 * Places the bid image just above the hand. Its height is the taller of the image and the
	 * font, and y leaves room for the name line, one card and an 11-pixel gap.
	 */
	protected void drawScore(Graphics g,Image scoreImage,boolean visible)
	{
		int h = scoreImage.getHeight();
		if (scoreImage.getHeight()<g.getFont().getHeight()) h = g.getFont().getHeight();
		
		int y = SCREEN_H - g.getFont().getHeight() - CARD_UNIT_H - 11 - h;
		int x = (SCREEN_W - scoreImage.getWidth())/2;
		g.setClip(x,y,scoreImage.getWidth(),h);
		g.setColor(BGCOLOR);
		g.fillRect(x,y,scoreImage.getWidth(),h);
		if (visible) g.drawImage(scoreImage,x,y,Graphics.LEFT|Graphics.TOP);	
		g.setClip(x,y,scoreImage.getWidth(),h);
		h = 0;
	}
	
	/**
	 * Treats the bid image as four equal options and outlines one in red: picW 80 with sel 2 gives
	 * an x offset of 40.
	 */
	protected void drawScoreSelect(Graphics g,int picW,int picH,int sel)
	{
		int _picH = picH;
		if (picH<g.getFont().getHeight()) _picH = g.getFont().getHeight();
		
		int y = SCREEN_H - g.getFont().getHeight() - CARD_UNIT_H - 11 - _picH;
		int x = (SCREEN_W - picW)/2 + sel*picW/4;
		g.setClip(x,y,picW/4+1,picH+1);
		g.setColor(255,0,0);
		g.drawRect(x,y,picW/4,picH);		
		g.setClip(x,y,picW/4+1,picH+1);
		_picH = 0;
	}
	
	/**
	 * Captions a seat's box with its bid: blank for -1, the no-bid text for 0, and otherwise the
	 * points. Seats map to boxes as in drawFlag.
	 */
	protected void drawScoreResult(Graphics g,int callerSID,int picW,int picH)
	{
		if (playScore != null && cardInfo.length > 0)
		{
			int y = 0;
			int x = 0;
			int clipX = 0;
			int anchor = 0;
			int myDir = this.getMyDir();
			String sScore = "";
			byte index = this.getUserDir(callerSID);
			if (playScore[index] == -1)
			{
				sScore = "";
			}
			else if (playScore[index] == 0)
			{
				sScore = "不叫分";
			}
			else
			{
				sScore = "叫"+String.valueOf(playScore[index])+"分";
			}
			
			int box = 2 - myDir + index;
			if (box > 2) box -= 3;/*屏幕左框显示当前用户上一位，依依类推*/
			switch (box)
			{
				case 0:
					x = SCREEN_W-picW;
					clipX = x - 30;
					anchor = Graphics.RIGHT|Graphics.TOP;
					y = CARD_UNIT_H+(picH-g.getFont().getHeight())/2;					
					break;
				case 1:
					x = picW;
					y = CARD_UNIT_H+(picH-g.getFont().getHeight())/2;
					clipX = x;
					anchor = Graphics.LEFT|Graphics.TOP;
					break;
				case 2:
					x = (SCREEN_W / 2);
					clipX = x - 15;
					anchor = Graphics.HCENTER|Graphics.TOP;
					y = SCREEN_H-(10+CARD_UNIT_H+g.getFont().getHeight()+CARD_UNIT_H);
					break;
			}
			
			g.setClip(clipX,y,30,g.getFont().getHeight());
			g.setColor(255,0,0);
			g.drawString(sScore+"",x,y,anchor);
			g.setClip(clipX,y,30,g.getFont().getHeight());
			
			sScore = null;
		}
	}
	
	/**
	 * Places a caret under the selected card, in a 10-pixel strip above the name line, centred the
	 * same way as drawCard; x is clamped at 0.
	 */
	protected void drawCardCursor(Graphics g,int[] cardArray,byte cardCursor)
	{
		int y = SCREEN_H-10-g.getFont().getHeight();
		int w = (cardArray.length-1)*CARD_OFFSET+CARD_UNIT_W;
		int x = (SCREEN_W-w)/2;
		if (x<0) x=0;
		
		g.setClip(x,y,w,10);
		g.setColor(BGCOLOR);
		g.fillRect(x,y,w,10);
		g.setColor(255,0,0);
		g.drawString("^",cardCursor*CARD_OFFSET+x+1,y,Graphics.LEFT|Graphics.TOP);	
	}	
		
	/**
	 * Visits the seats starting at the last player's direction from HallData and wraps after 2, so
	 * each seat is drawn once. Each seat gets its remaining count, a turn marker if it is next and
	 * in play (22), and its last play unless it is the next player. When the next player also
	 * played last, everyone has passed, so no plays are shown.
	 */
	protected void drawPop(Graphics g,Image cardImg,Image cardPopImage,int picW,int picH,int g_width)
	{
		if (cardInfo.length > 0)
		{
			int myDir = getMyDir();
			int popX = 0,popY = 0,countX = 0,countY = 0,picx = 0,picy = 0;
			int i = myDir;
			int passWidth = g.getFont().charsWidth("PASS".toCharArray(), 0, 4);
		
			if (LastPopUser > 0)
			{
				i = hallData.getDIR(LastPopUser);				
			}
			for (int n=0;n<3;n++)
			{
				if (i > 2) {i = 0;}
				int userID = playerInfo[i][0];
				int box = 2-myDir+i;
				if (box > 2) box -= 3;/*屏幕左框显示当前用户上一位，依依类推*/

				switch (box)
				{
					case 0:
						popX = SCREEN_W-picW;
						popY = CARD_UNIT_H + 2;
						
						countX = SCREEN_W;
						countY = CARD_UNIT_H + picH;
	
						picx = popX - cardPopImage.getWidth();
						picy = CARD_UNIT_H + picH/2 - cardPopImage.getHeight()/2;
						break;
					case 1:
						popX = picW;
						popY = CARD_UNIT_H*2 + 3;
						
						countX = picW;
						countY = CARD_UNIT_H + picH;
						
						picx = popX;
						picy = CARD_UNIT_H + picH/2 - cardPopImage.getHeight()/2;
						break;
					case 2:
						popX = -1;
						popY = SCREEN_H-(10+CARD_UNIT_H*2+g.getFont().getHeight());	
						char[] wordCharArray = hallData.getUN(userID).toCharArray();
						countX = g_width + g.getFont().charsWidth(wordCharArray, 0, wordCharArray.length);
						countY = SCREEN_H - g.getFont().getHeight();
						
						picx = (SCREEN_W - cardPopImage.getWidth())/2;
						picy = SCREEN_H - cardPopImage.getHeight() - 11 - g.getFont().getHeight() - CARD_UNIT_H;
						wordCharArray = null;
						break;
				}
				
				char[] msgCharArray = ("["+remanentCardNum[i]+"]").toCharArray();
				int countWidth = g.getFont().charsWidth(msgCharArray, 0, msgCharArray.length);
				msgCharArray = null;
				
				// In the side boxes the count is right-aligned to countX.
				if (box < 2) countX -= countWidth;
				g.setClip(countX,countY,countWidth,g.getFont().getHeight());
				g.setColor(255,0,0);
				g.drawString("["+remanentCardNum[i]+"]",countX,countY,Graphics.TOP|Graphics.LEFT);
				g.setClip(countX,countY,countWidth,g.getFont().getHeight());
				
				if (userID == NextPopUser && playerInfo[i][1] == 22)
				{					
					g.setClip(picx,picy,cardPopImage.getWidth(),cardPopImage.getHeight());
					g.drawImage(cardPopImage,picx,picy,Graphics.TOP|Graphics.LEFT);	
					g.setClip(picx,picy,cardPopImage.getWidth(),cardPopImage.getHeight());	
				}
				
				if (userID != NextPopUser && NextPopUser != LastPopUser)
				{
					if (cardInfo[i]!=null && cardInfo[i].length()>0)
					{
						int[] popCardList = getCard(cardInfo[i],true);
						// In the right box the cards end at popX instead of starting there.
						if (box==0) popX = popX - (popCardList.length-1)*CARD_OFFSET - CARD_UNIT_W;

						drawCard(g,popCardList,popY,popX,cardImg);
						popCardList = null;
					}
					else if (cardInfo[i]!=null)
					{
						popY += (CARD_UNIT_H-g.getFont().getHeight())/2;
						
						if (box==0)
						{
							popX -= passWidth;
						}
						if (box==2) popX = (SCREEN_W-passWidth)/2;
						
						g.setClip(popX,popY,passWidth,g.getFont().getHeight());
						g.setColor(0,0,0);
						g.drawString("PASS",popX,popY,Graphics.TOP|Graphics.LEFT);
						g.setClip(popX,popY,passWidth,g.getFont().getHeight());	
					}
				}	
				i++;
			}			
		}	

	}
	
	/**
	 * Result screen: one row per seat with name, score and unplayed cards. Each cardInfo entry is
	 * set to null once drawn, so a later call shows the finished-hand text for that row.
	 */
	protected void drawShowCard(Graphics g,Image cardImg) {		
		
		g.setClip(0,0,SCREEN_W,SCREEN_H);
		g.setColor(BGCOLOR);
		g.fillRect(0,0,SCREEN_W,SCREEN_H);
		
		g.setColor(0);
		g.setClip(0,0,SCREEN_W,SCREEN_H);
		
		for (int i=0;i<3;i++){
			int y = i*(g.getFont().getHeight()+CARD_UNIT_H);
			String szTemp = hallData.getUN(playerInfo[i][0]);
			if (playScore != null)
			{
				g.setClip(0,y,SCREEN_W,g.getFont().getHeight());
				g.setColor(0);
				g.drawString(szTemp,0,y,Graphics.LEFT|Graphics.TOP);
				g.drawString(playScore[i]+"分",SCREEN_W,y,Graphics.RIGHT|Graphics.TOP);
				g.setClip(0,y,SCREEN_W,g.getFont().getHeight());
			}
			if(cardInfo[i]!=null && cardInfo[i].length()>0)
			{
				drawCard(g,this.getCard(cardInfo[i],false),y+g.getFont().getHeight(),-1,cardImg);	
				cardInfo[i] = null;
			}
			else
			{
				int _y = y+(CARD_UNIT_H-g.getFont().getHeight())/2;
				g.setClip(0,_y,SCREEN_W,g.getFont().getHeight());
				g.setColor(0);
				g.drawString("已经出完",SCREEN_W/2,_y,Graphics.HCENTER|Graphics.TOP);
				g.setClip(0,_y,SCREEN_W,g.getFont().getHeight());
			}
		}
	}
	
	protected void drawLordFlag(Graphics g,int userID,Image flagPic,Image borderPic) 
	{
		int myDir = getMyDir();
		// Maps a seat to a box the same way as drawFlag; the flag sits under the avatar in the
		// side boxes and on the name line at the bottom.
		int fDir = getUserDir(userID)+2-myDir;
		if (fDir > 2) fDir -= 3;/*屏幕左框显示当前用户上一位，依依类推*/
					
		int picx = 0,picy = 0;
		
		switch (fDir)
		{
			case 0:
				picx = SCREEN_W - borderPic.getWidth()/2;
				picy = CARD_UNIT_H+borderPic.getHeight();
				break;
			case 1:
				picx = 0;
				picy = CARD_UNIT_H+borderPic.getHeight();			
				break;
			case 2:
				picx = 0;
				picy = SCREEN_H-g.getFont().getHeight();
				break;
		}
		
		//画
		g.setClip(picx,picy,flagPic.getWidth(),flagPic.getHeight());
		g.drawImage(flagPic,picx,picy,Graphics.LEFT|Graphics.TOP);	
		g.setClip(picx,picy,flagPic.getWidth(),flagPic.getHeight());
	}
	
	/**
	 * Appends the id only if it is missing: "" becomes ",12".
	 */
	public void addLookOn(int playerID)
	{
		if ((lookOnInfo+",").indexOf("," + playerID + ",") == -1)
		{
			lookOnInfo += ","+playerID;
		}
	}
	
	/**
	 * Cuts ",id" out of the list: removing 12 from ",12,34" leaves ",34". An id not in the list
	 * leaves it unchanged.
	 */
	public void removeLookOn(int playerID)
	{
		int index = (lookOnInfo+",").indexOf("," + playerID + ",");
		if (index == -1)
		{
			return;
		}
		int index2 = (","+playerID).length();
		lookOnInfo = lookOnInfo.substring(0,index) + lookOnInfo.substring(index + index2);
	}
	
	public void removeAllLookOn()
	{
		lookOnInfo = "";
	}
	
	/**
	 * Returns null for an empty list; the leading comma is dropped before splitting.
	 */
	public String[] getLookOn()
	{		
		if(lookOnInfo.length() > 0)
		{
			return StringUtil.split(',',lookOnInfo.substring(1));
		}
		return null;
	}
	
	/**
	 * Adds each new line at the front and drops the last, oldest line once 20 are held, so the
	 * history never exceeds 20.
	 */
	public void addChat(String talkString)
	{
		if (chatHistory == null)
		{
			chatHistory = new Vector(0,1);
		}
		if (chatHistory.size() >= 20)
		{
			chatHistory.removeElementAt(chatHistory.size()-1);
		}
		chatHistory.insertElementAt(talkString,0);
	}
	
	/**
	 * gameCanvas must already be set. Chat history is discarded along with the canvas, and the
	 * game data stops taking commands: the next game starts from a new instance.
	 */
	public void releaseGameCanvasResources()
	{
		// Runs in this order: canvas first, then the chat, then unregistering from HallData, then
		// clearing the instance, so no further message reaches this object.
		this.gameCanvas.destoryGameCanvas();
		
		if (chatHistory != null)
		{
			chatHistory.removeAllElements();
			chatHistory = null;
		}
		hallData.registerGameDataProcessor(null);
		runningGameData = null;
		System.gc();
	}
}

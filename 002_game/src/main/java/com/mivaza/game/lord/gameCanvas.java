/*
 * Runs the table screen of a three-seat card game with a calling phase and a playing phase. Keys
 * and soft-key commands become calls and plays, which are sent to a server through
 * RunningGameData. Updates from outside arrive through the public paintFor methods, which draw
 * into the off-screen screenBuffer; a background pictureBuffer holds the seats and markers that
 * each full redraw starts from, and paint only copies screenBuffer to the display. A thread
 * started by init ticks once a second and, while setDownStart has armed the countdown, redraws the
 * seconds left and sends a default move when they run out. Moves sent by keys, soft keys and the
 * timeout share one class-wide lock and the my-turn flag, so a move sent by one path ends the turn
 * for the others.
 */
package com.mivaza.game.lord;

import com.mivaza.game.hall.HallCanvas;
import com.mivaza.game.hall.HallData;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Game state such as the selection bitmask cardPOP and the cursor cardCursor lives in the
 * RunningGameData singleton, with which init registers this canvas.
 */
public class gameCanvas extends canvas implements Runnable,CommandListener{
    /**
     * Everything shown is drawn here first. A null value marks the canvas destroyed: it stops
     * run's loop and makes paint draw nothing.
     */
    private Image screenBuffer = null;//画布缓冲
    /**
     * Seat pictures. The lord marker, the lord cards and trustee flags are drawn into it, so they
     * survive redraws that begin by copying it.
     */
    private Image pictureBuffer=null;//背景图片缓冲
	private Image cardImage = null;//纸牌图片
	private Image peopleImage = null;//游戏玩家图片
	private Image flagImage = null;//旗帜图片
	private Image cardPopImage = null;//出牌图标图片
    private Image scoreImage = null;//分数图片
    private Image lordImage = null;//地主图标图片
	private RunningGameData runningGameData = null;
	private HallData hallData = null;
    /**
     * Static, so the countdown state is shared by every instance of this canvas; destoryGameCanvas
     * stops it.
     */
    private static byte SecondNum = 0;
    /**
     * Time the countdown was armed, in milliseconds; 0 means none is running. It is read and
     * written under the gameCanvas.class lock.
     */
    private static long SecondStart = 0;
    /**
     * 1 while a call is being chosen, so paint draws the call selector over the buffer; 0
     * otherwise.
     */
    protected byte DrawStep=0;
    /**
     * When set, passing is not offered, an empty selection is refused, and the timeout sends a
     * game-exit command instead of a pass; a sent play clears it.
     */
    boolean isMustPop=false; ///是否必须出牌
    //自定义命令
    private Command CMD_START = new Command("开始游戏",Command.BACK, 1);
    private Command CMD_PASS = new Command("过牌",Command.BACK, 1);
    private Command CMD_POP = new Command("出牌",Command.BACK, 1);
    private Command CMD_SCORE = new Command("叫分",Command.BACK, 1);
    private Command CMD_NOSCORE = new Command("不叫分",Command.BACK, 1);
    private Command CMD_CANCEL = new Command("取消",Command.CANCEL, 1);
    private Command CMD_RESTART = new Command("新游戏", Command.ITEM, 1);
    private Command CMD_EXIT = new Command("退出游戏", Command.ITEM, 1);
    private Command CMD_CHAT = new Command("聊天室", Command.ITEM, 1);
    private Command CMD_HELP = new Command("游戏帮助", Command.ITEM, 1);
    private Command CMD_USER = new Command("查看用户", Command.ITEM, 1);
    private Command CMD_TRUSTEE = new Command("游戏托管", Command.ITEM, 1);
    private Command CMD_CONTINUE = new Command("解除托管", Command.ITEM, 1);
	public gameCanvas(){
		init();
	}   
    /**
     * Must run before anything else here. It sizes the shared data to this screen, loads the
     * images every paint method uses, and starts the countdown thread last, once the buffer that
     * run's loop tests exists.
     */
    public void init(){
		//获取游戏数据管理器
    	runningGameData = RunningGameData.getInstance();
    	//获取屏幕尺寸
    	runningGameData.SCREEN_W = getWidth();
    	runningGameData.SCREEN_H = getHeight();
    	//向游戏数据管理器注册画布
    	runningGameData.setGameCanvas(this);
    	//获取大厅数据管理器
		hallData = HallData.getInstance();
		//创建画布缓冲
    	screenBuffer = Image.createImage(getWidth(), getHeight());
        // If an image fails to load, the later images and pictureBuffer stay null and a system
        // error is shown. The background comes last because its seat offset uses the lord and flag
        // image widths.
        try {
        	//创建纸牌图片缓冲
        	cardImage = Image.createImage("/resources/images/game/card.png");
        	//创建游戏玩家图片缓冲
        	peopleImage = Image.createImage("/resources/images/game/people.png");
        	//创建旗帜图片缓冲
        	flagImage = Image.createImage("/resources/images/game/playStart.png");
            //创建出牌图标图片缓冲
            cardPopImage= Image.createImage("/resources/images/game/xt.png");  
            //创建叫分图标图片缓冲
            scoreImage=Image.createImage("/resources/images/game/Score.png"); 
            //创建地主图标图片缓冲
            lordImage=Image.createImage("/resources/images/game/dz.png"); 
            //画好背景图片			
            pictureBuffer =runningGameData.getUserPics(peopleImage, lordImage.getWidth()+flagImage.getWidth()/2);
        } catch (Exception ex) {
            ex.printStackTrace();
            midLet.showSystemError("无法加载资源文件");
        }
        // Only on first entry (hall status at most 20): unless the status is 7, the player is
        // marked as an onlooker (20) and the welcome screen is drawn. PLAY_NEW then marks the
        // table as new for paint and paintForAgreeStart.
        if (hallData.getMyST() <= 20) {//如果第一次进入游戏
            if(hallData.getMyST()!=7){
                // 将自己标示为旁观状态
                runningGameData.setUserST(hallData.getSID(), 20);
                paintWelCome();//绘制用户状态图标
            }
            runningGameData.PLAY_NEW=true;
        }
        setCommandListener(this);
       //启动游戏计时器线程
        new Thread(this).start();  
    }   
 
    protected void paint(Graphics g){
        if (screenBuffer == null){
            return;
        }    	
		// While data is loading (status 7), the first paint shows only a loading message and
		// clears PLAY_NEW, so later paints show the buffer.
		if (runningGameData.PLAY_NEW && runningGameData.getMyST() == 7) { //载入游戏数据中
			g.setColor(runningGameData.BGCOLOR);
			g.fillRect(0, 0, screenBuffer.getWidth(), screenBuffer.getHeight());
			g.setColor(0x00000000);
			g.drawString("载入游戏数据...", getWidth() / 2, (getHeight() - g.getFont().getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
			runningGameData.PLAY_NEW = false;
		} else{
	   		// Commands are rebuilt only when no countdown number is set (SecondNum 0) or it is
	   		// above 59, so the soft keys stay fixed while a turn's countdown runs.
	   		if(SecondNum>59||SecondNum==0)
	   		    setCommand();	   		
			g.drawImage(screenBuffer, 0, 0,Graphics.LEFT|Graphics.TOP);
			// The call selector goes straight onto the display, not into the buffer, so it is
			// redrawn on each paint and disappears once DrawStep is 0.
			if(DrawStep==1)
			    runningGameData.drawScoreSelect(g, scoreImage.getWidth(), scoreImage.getHeight(), runningGameData.cardCursor);	  
		} 	
    }
    protected void keyPressed(int keyCode) {
		// cardPOP is a bitmask over hand positions, where bit i set means card i is selected;
		// cardCursor is the focused position.
		if (runningGameData.getMyST() == 22 && runningGameData.getMyTurn()) { // 如果自己处于出牌状态、并且该自己出牌
			if(runningGameData.getCard()==null)
			    return;
	        switch (getGameAction(keyCode)) {
				// The cursor wraps: with 17 cards, position 16 moves to 0, and LEFT from 0 goes to
				// 16.
				case RIGHT:// 后移光标							
					runningGameData.cardCursor++;
					if (runningGameData.cardCursor == runningGameData.getCard().length) 
						runningGameData.cardCursor = 0;
					paintForCursor();
					repaint();
					break;
				case LEFT:// 前移光标
					runningGameData.cardCursor--;
					if (runningGameData.cardCursor == -1) 
						runningGameData.cardCursor = (byte) (runningGameData.getCard().length - 1);
					paintForCursor();
					repaint();
					break;
				// The bit is added only when it is clear, so pressing twice keeps the card
				// selected. For example, cursor 3 with cardPOP 5 (binary 101) gives 13 (1101).
				case UP:// 选中
					if ((runningGameData.cardPOP >>> runningGameData.cardCursor & 1) == 0)
						runningGameData.cardPOP += 1 << runningGameData.cardCursor;
					paintForSelectCard();
					repaint();
					break;
				case DOWN:// 取消选中
					// Only a set bit is subtracted, so an unselected card is left as it is; the
					// clamp keeps the mask from going below 0.
					if (runningGameData.cardPOP > 0&& (runningGameData.cardPOP >>>runningGameData.cardCursor & 1) == 1)
						runningGameData.cardPOP -= 1 << runningGameData.cardCursor;
					if(runningGameData.cardPOP<0)
					    runningGameData.cardPOP = 0;
					paintForSelectCard();
					repaint();
					break;
				case FIRE:// 出牌
					popSelected();
					break;
	        }
		}
		// In the calling state the cursor picks a value from 0 up to 3 minus the highest call so
		// far. For example, with a highest call of 1 it cycles 0, 1, 2.
		if (runningGameData.getMyST() == 25 && runningGameData.getMyTurn()) { // 如果处于自己叫分状态、并且该自己啦
	        switch (getGameAction(keyCode)) {
				case RIGHT:// 后移光标
					runningGameData.cardCursor++;
					byte maxCursor=3;
					if(runningGameData.getMaxScore()>0)
					    maxCursor=(byte)(3-runningGameData.getMaxScore());
					if (runningGameData.cardCursor > maxCursor)
						runningGameData.cardCursor = 0;
					// Makes paint overlay the selector at the new cursor.
					DrawStep=1;
					repaint();
					break;
				case LEFT:// 前移光标
					runningGameData.cardCursor--;
					byte lastCursor=3;
					if(runningGameData.getMaxScore()>0)
					    lastCursor=(byte)(3-runningGameData.getMaxScore());
					if (runningGameData.cardCursor == -1)
					    runningGameData.cardCursor =lastCursor;
					DrawStep=1;
					repaint();
					break;
				case FIRE:// 选中叫分
					sendCall(false, false);
					break;
	        }
		}			
		// Sends an exit notice with the player's SID, then releases resources whether or not the
		// send succeeds.
		if (keyCode == -11) { // 设备相关的退出键
		    try {
		        RunningGameData.sendSocketCommand("<BODY id=CEXIT><SID>" + runningGameData.getMySID()+ "</SID></BODY>");
		    } catch (Exception e) {
            }
            runningGameData.releaseGameCanvasResources();
          }   
    }
    /**
     * Each branch is tested in turn rather than as else-if, but each one matches a different
     * command object.
     */
    public void commandAction(Command c, Displayable d) {
		if (c == CMD_START||c == CMD_RESTART) { //开始游戏
		    try {
		        // A player whose data is still loading only gets the start screen drawn. Others
		        // ask the server to start, and in status 24 PLAY_NEW is set so the next table is
		        // redrawn from scratch.
		        if(runningGameData.getMyST( )==7){ //如果为新玩家
					paintForRoundStart();//绘制开始状态
					repaint();
				}else{
                    runningGameData.sendCStartPlayCommand();
                    if(runningGameData.getMyST()==24)
					    runningGameData.PLAY_NEW=true;	
				}
			} catch (Exception e) {
				midLet.showSystemError("请求发送失败，可能是网络连接已经断开。");
			}
		}
		if (c == CMD_SCORE || c== CMD_NOSCORE) {//叫分
		    sendCall(true, c == CMD_NOSCORE);
		}
		if (c == CMD_PASS) {//过牌
		    sendPop(true);
		}
		if (c == CMD_POP) {//出牌
		    popSelected();
		}
		// sendCGameExitCommand takes 0 here, 1 for leaving and 2 for ending trustee mode. The
		// timeout sends a game-exit with 0 when a card must be played.
		if (c == CMD_TRUSTEE) {//游戏托管
	       try {
	            runningGameData.sendCGameExitCommand(0);
			} catch (Exception e) {
				midLet.showSystemError("请求发送失败，可能是网络连接已经断开。");
			}
		}
		// Status 7 sends a different exit command. Resources are released and the hall shown only
		// if the send does not throw.
		if (c == CMD_EXIT) {//退出游戏
			try {
				if(runningGameData.getMyST()==7)
				    runningGameData.sendCByUserExitCommand();
                else
                    runningGameData.sendCGameExitCommand(1);
				runningGameData.releaseGameCanvasResources();
                BackToHall();
			} catch (Exception e) {
				midLet.showSystemError("请求发送失败，可能是网络连接已经断开。");
			}
		}	
		if (c == CMD_CONTINUE) {//解除托管
	        try {
	            runningGameData.sendCGameExitCommand(2);
			} catch (Exception e) {
				midLet.showSystemError("请求发送失败，可能是网络连接已经断开。");
			}
		}
		if (c == CMD_HELP) {//游戏帮助
            String strHelp="";
            // A TextBox needs a maximum size of at least 1, hence the Math.max around the empty
            // text.
            TextBox gameHelp = new TextBox(null,strHelp,Math.max(strHelp.length(),1),TextField.ANY);
            midLet.display.setCurrent(gameHelp);
            gameHelp.addCommand(CMD_CANCEL);
            gameHelp.setCommandListener(this);
            gameHelp=null;
        }
		// Closes the help box and shows this canvas again.
		if (c == CMD_CANCEL) {//取消对话框
		    midLet.display.setCurrent(this);
			repaint();
		}
		if (c == CMD_USER) {//查看用户
		    midLet.display.setCurrent(new gameUserCanvas(this));
		}
		if (c == CMD_CHAT) {//聊天室
			midLet.display.setCurrent(new gameChatCanvas(this));
		}
    }
    /**
     * Countdown thread; it ends only when screenBuffer becomes null.
     */
    public void run(){
        long timeUsed = 0;
        while(screenBuffer != null){
        	timeUsed = 0;
        	// SecondStart of 0 means no countdown is running; the thread keeps looping and just
        	// sleeps, until destoryGameCanvas drops the screen buffer and ends it.
        	if(SecondStart>0){
        		timeUsed = System.currentTimeMillis();
        		countDown(SecondStart);
        		repaint();
        		timeUsed = System.currentTimeMillis() - timeUsed;
        	}
            try {
                // Subtracting the tick's work keeps a one-second period. If the work took over a
                // second, the argument is negative, sleep throws, and the empty catch starts the
                // next tick at once.
                Thread.sleep(1000-timeUsed);//按固定延迟执行
            } catch (Exception e) {
            }
        }
    }
    /**
     * downStart is the SecondStart value that run read.
     */
    private void countDown(long downStart){
        synchronized (gameCanvas.class) {
            // A stop made after run() read SecondStart leaves nothing for this tick to write.
            if (SecondStart == 0) return;
            Graphics g = screenBuffer.getGraphics();
            long now=System.currentTimeMillis();
      
            // Seconds left are PLAY_TIMEOUT minus the whole seconds elapsed: with a timeout of 30
            // and 12400 ms gone, that is 30 - 12 = 18. The corner is cleared and redrawn only when
            // this number changes.
            if(SecondNum!=(byte)(runningGameData.PLAY_TIMEOUT-(now-downStart)/1000)){
                g.setClip(getWidth()-15,getHeight()-15,15,15);
                g.setColor(runningGameData.BGCOLOR);
                g.fillRect(getWidth()-15,getHeight()-15,15,15);	
                SecondNum=(byte)(runningGameData.PLAY_TIMEOUT-(now-downStart)/1000);
        
                if(SecondNum>0){
                    g.setColor(255,0,0);
                    // Adding 100 and dropping the first digit pads the number to two digits: 7
                    // gives "107", then "07".
                    g.drawString(((100+SecondNum)+"").substring(1),getWidth(), getHeight(),Graphics.BOTTOM|Graphics.RIGHT);
                }else{
                	// When time runs out a move is sent for the player: by default a pass with an
                	// empty card list, a game-exit command if a card must be played, or a score of 0
                	// in the calling state.
                    // The countdown is stopped before sending, so a failed send does not retry on
                    // every later tick.
                    setDownZero();
                    String message="<BODY id=CPOPCARD><SID>"+ runningGameData.getMySID() +"</SID><CMD>0</CMD><CARDLIST></CARDLIST></BODY>";
                    if(isMustPop){
                        message="<BODY id=CGAMEEXIT><SID>"+ runningGameData.getMySID() +"</SID><CMD>0</CMD></BODY>";
                        }
                    // The calling state overrides both earlier choices, and resetting DrawStep
                    // hides the call selector.
                    if(runningGameData.getMyST()==25){
                        message="<BODY ID=CCALLSCORE><SID>"+ runningGameData.getMySID() +"</SID><SCORE>0</SCORE></BODY>";
                        DrawStep=0;
                    }
                    
                    try {
                    	this.runningGameData.sendSocketCommand(message);
                        // The turn ends before the commands go, or a paint in between offers them
                        // again.
                        runningGameData.setMyTurn(false);
                        this.removeCommand(CMD_POP);
        			    this.removeCommand(CMD_PASS);    			    
        			    this.removeCommand(CMD_SCORE);
        			    this.removeCommand(CMD_NOSCORE);
                        runningGameData.cardCursor = 0;
                        isMustPop=false;
                    } catch (Exception e) {
                        midLet.showSystemError("请求发送失败，可能是网络连接已经断开。");
                    }
                    // Runs whether or not the send succeeded.
                    removeCommand(CMD_PASS);
                    removeCommand(CMD_POP);
                }
                g.setClip(getWidth()-15,getHeight()-15,15,15);		            
            }
        }
    }
    
    /**
     * Arms the countdown; run picks it up on its next tick, within a second.
     */
    public void setDownStart(){
        synchronized (gameCanvas.class) {
            SecondStart = System.currentTimeMillis();
        }
    }
    /**
     * Stops the countdown. Setting SecondNum to 0 also lets paint rebuild the commands.
     */
    public void setDownZero(){
        synchronized (gameCanvas.class) {
            SecondStart = 0;
            SecondNum=0;
            // A call redraws only the score area, so the stop itself wipes the number last drawn.
            if (screenBuffer != null) {
                Graphics g = screenBuffer.getGraphics();
                g.setColor(runningGameData.BGCOLOR);
                g.fillRect(getWidth()-15,getHeight()-15,15,15);
            }
        }
    }
    public void setMustPop(){
        isMustPop=true;
    }
    /**
     * Sends the call at the cursor, or with noScore cursor 0, the same value the timeout sends for
     * not calling. The soft keys also clear the card selection. As for a play (see sendPop), a
     * call the timeout already made for me ends the turn.
     */
    private void sendCall(boolean softKey, boolean noScore){
        // On a failed send, the countdown, the commands and the turn are left as they are, so the
        // timeout can still send for the player.
        synchronized (gameCanvas.class) {
            if (!runningGameData.getMyTurn()) return;
            if (softKey)
                runningGameData.cardPOP = 0;
            try {
                if (noScore)
                    runningGameData.cardCursor=0;
                runningGameData.sendCCallScoreCommand();
                setDownZero();
                this.removeCommand(CMD_SCORE);
                this.removeCommand(CMD_NOSCORE);
                runningGameData.setMyTurn(false);
                DrawStep=0;
            } catch (Exception e) {
                midLet.showSystemError("请求发送失败，可能是网络连接已经断开。");
            }
        }
    }
    /**
     * Plays the selection, from the select key or the soft key alike: an empty selection is
     * refused while a card must be played, and a selection must make a valid play.
     */
    private void popSelected(){
        // When a card need not be played, an empty selection skips the check and goes to sendPop,
        // where it is sent as a pass.
        if(isMustPop&&runningGameData.cardPOP ==0){
            showMessage("出牌警告", "您必须出牌");
            return;
        }
        if (runningGameData.cardPOP > 0&&!isCanPop()){
            showMessage("出牌警告", "出牌错误，请重新出牌");
            return; 
        }
        sendPop(false);
    }
    /**
     * Sends the selection, or for a pass no cards: the selection is cleared, which is how a pass
     * is sent. The countdown's timeout holds the same lock: once it has sent a move for this turn,
     * the turn is over and this move is dropped.
     */
    private void sendPop(boolean pass){
        // As in sendCall, a failed send keeps the turn and isMustPop, so the player or the timeout
        // can still move.
        synchronized (gameCanvas.class) {
            if (!runningGameData.getMyTurn()) return;
            if (pass)
                runningGameData.cardPOP = 0;
            try {
                runningGameData.sendCPopCardCommand();
                setDownZero();
                this.removeCommand(CMD_POP);
                this.removeCommand(CMD_PASS);
                runningGameData.setMyTurn(false);
                isMustPop=false;
            } catch (Exception e) {
                midLet.showSystemError("请求发送失败，可能是网络连接已经断开。");
            }
        }
    }
    /**
     * Called from paint. It clears the start and play commands, then adds those for the current
     * status. SCORE and NOSCORE are only ever added here, and adding a command that is already
     * present has no effect in MIDP.
     */
    private void setCommand() {    	
	    this.removeCommand(CMD_START);
	    this.removeCommand(CMD_POP);	    
	    this.removeCommand(CMD_PASS);
	    	
		// Start is offered to an onlooker, and when the user status is 24.
		if (runningGameData.getMyST() == 20||runningGameData.getUserST()==24)
		    addCommand(CMD_START);
		if (runningGameData.getMyST() == 21)
		    this.removeCommand(CMD_START);
        if (runningGameData.getMyST() == 22 && runningGameData.getMyTurn()) { // 如果处于出牌状态
        	addCommand(CMD_POP);
        	if(!isMustPop)
        	    addCommand(CMD_PASS);
        }
        if (runningGameData.getMyST() == 25 && runningGameData.getMyTurn()) { // 如果处于叫分状态并且该自己啦			
        	addCommand(CMD_SCORE);
        	addCommand(CMD_NOSCORE);
        }
		setMenu();
	}
    /**
     * During the player's own turn to play or call, the menu is left empty, so the soft keys hold
     * only the move commands.
     */
    private void setMenu(){
        this.removeCommand(CMD_RESTART);
        this.removeCommand(CMD_TRUSTEE);
        this.removeCommand(CMD_CONTINUE);
        this.removeCommand(CMD_EXIT);
        this.removeCommand(CMD_CHAT);
        this.removeCommand(CMD_USER);
        this.removeCommand(CMD_HELP);
        
    	if((runningGameData.getMyST() == 22 || runningGameData.getMyST() == 25)&&runningGameData.getMyTurn()) // 如果自己处于游戏状态，并且该自己啦
			  return;
        if (runningGameData.getUserST()==24)
            addCommand(CMD_RESTART);
        if (runningGameData.getMyST() == 22)
            addCommand(CMD_TRUSTEE);
        if (runningGameData.getMyST() == 23)
            addCommand(CMD_CONTINUE);
        // These four are offered in every other case.
        addCommand(CMD_EXIT);
        addCommand(CMD_CHAT);
        addCommand(CMD_USER);
        addCommand(CMD_HELP);
    }
    /**
     * Returns false for an empty selection or an unrecognised type (0). Any valid type may lead
     * when a card must be played or there is no last card. A type above 1000 beats any lower type,
     * and otherwise the same group with a higher value and the same card count is needed.
     */
    private boolean isCanPop(){
        if (runningGameData.cardPOP == 0)
    		return false;
        // Copies the selected cards, in hand order, into an array sized by the bit count, then
        // sorts them for getCardType.
        int[] selectedCards = new int[getCardNum(runningGameData.cardPOP)];byte selectedCount = 0;
        for (byte p = 0; p < runningGameData.getCard().length; p++) {
            if ((runningGameData.cardPOP >>> p & 1) == 1) {
    		    selectedCards[selectedCount]=runningGameData.getCard()[p];
                selectedCount++;                        
            }
        }
        runningGameData.CardOrder(selectedCards);	          
                         		 
        int popType=runningGameData.getCardType(selectedCards);
        String lastcard=runningGameData.getLastCard();
        if(popType==0)
            return false;
        // Leading: any type above 100 is allowed when there is nothing to beat.
        if(popType>100&&(isMustPop||lastcard==null||lastcard.length()==0))
            return true;
        int[] lastCardList=runningGameData.getCard(lastcard, true);
        int lastType=runningGameData.getCardType(lastCardList);
    	// With example type values, 1205 beats 305 here. 305 beats 303 below only if both hold the
    	// same number of cards, since 305/100 and 303/100 are both 3.
    	if(popType>lastType&&popType > 1000)
        	return true;
    	if(popType/100==lastType/100&&popType>lastType&&selectedCards.length==lastCardList.length)
    	    return true;
    	return false;    
    }
    
	/**
	 * Picks the opening screen from the player's own status and, for status 7, from the user
	 * status: waiting, playing, calling or status 24.
	 */
	public void paintWelCome() {  
		byte st = runningGameData.getMyST();
		if (st == 20) { //如果处于游客状态
            paintForRoundStart();
        }
        if (st == 7) { //如果玩家信息未载入
            byte userst=runningGameData.getUserST();
            if (userst == 20||userst==21) { //如果用户处于等待状态
                paintForRoundStart();
            }
            if (userst == 22) {//如果用户处于出牌状态 
                paintForPOP();
            }
            if (userst== 25) {//如果用户处于叫分状态                 
                paintForUserCard();
            }
            if (userst == 24) {//如果用户处于底牌状态
                paintForEnd();
            }
        }
	    System.gc();
	}
    
	/**
	 * Clears the buffer and draws the background. It then either prompts an onlooker to press
	 * start or puts a flag on each other seat whose status is 21.
	 */
	public void paintForRoundStart() {
		// 自己的状态ID
		byte myST = runningGameData.getMyST();
		Graphics g = screenBuffer.getGraphics();
		g.setColor(runningGameData.BGCOLOR);
		g.fillRect(0, 0, screenBuffer.getWidth(), screenBuffer.getHeight());
		//主界面背景图片
	    g.drawImage(pictureBuffer, 0,0, Graphics.LEFT | Graphics.TOP);
		if (myST == 20) {  //如果旁观，提示  请按“开始”按钮
		    g.setClip(0,getHeight()-30,getWidth(),20);
			g.setColor(0x00000000);
			g.drawString("请按“开始”按钮",getWidth()/2,getHeight()-30,Graphics.HCENTER | Graphics.TOP);
			g.setClip(0,getHeight()-30,getWidth(),20);
		} else {  //如果等待其它用户开始
			// Three seats, indexed by direction, and the player's own seat is skipped.
			// playerInfo[p][0] is passed as the seat's SID, and playerInfo[p][1] is its status.
			for (int p = 0; p < 3; p++) {
				if(p==runningGameData.getMyDir())
				     continue;
				if (runningGameData.playerInfo[p][1] == 21)
					runningGameData.drawFlag(g, runningGameData.playerInfo[p][0],peopleImage, flagImage, 0,lordImage.getWidth()+flagImage.getWidth()/2);
			}
		}
		runningGameData.PLAY_NEW = false;
		System.gc();	
	}
	/**
	 * 
	 * @param sID 用户入景ID
	 */
	public void paintForAgreeStart(int sID) {
        byte myst=runningGameData.getMyST();
		Graphics g = screenBuffer.getGraphics();
		// A new table rebuilds the background, so the seat pictures of new players appear.
		if(runningGameData.PLAY_NEW) {
            pictureBuffer=runningGameData.getUserPics(peopleImage, lordImage.getWidth()+flagImage.getWidth()/2);						
            g.drawImage(pictureBuffer, 0,0,Graphics.LEFT|Graphics.TOP);
        }
		// Only the player's own agreement, while waiting, shows the text line; any other sID gets
		// a flag at its seat.
		if (myst == 21&&sID==runningGameData.getMySID()) { //如果处于等待状态   才自己绘制等待其它用户开始
            g.setClip(0,getHeight()-30,getWidth(),20);
			g.setColor(runningGameData.BGCOLOR);
			g.fillRect(0,getHeight()-30,getWidth(),20);
			g.setColor(0x00000000);
			g.drawString("等待其他用户开始",getWidth()/2,getHeight()-30,Graphics.HCENTER | Graphics.TOP);
			g.setClip(0,getHeight()-30,getWidth(),20);
		} else 
			runningGameData.drawFlag(g, sID, peopleImage, flagImage, 0,lordImage.getWidth()+flagImage.getWidth()/2);
		
		runningGameData.PLAY_NEW = false;
		System.gc();	
	}
	public void paintForUserCard(){
		Graphics g = screenBuffer.getGraphics();
	    g.drawImage(pictureBuffer, 0,0,Graphics.LEFT|Graphics.TOP);//主界面背景图片
            // Clears the 20-pixel strip 30 pixels above the bottom, where the start and waiting
            // prompts are written.
            g.setClip(0,getHeight()-30,getWidth(),20);
			g.setColor(runningGameData.BGCOLOR);
			g.fillRect(0,getHeight()-30,getWidth(),20);
			            g.setClip(0,getHeight()-30,getWidth(),20);
            // The top of the hand sits 10 pixels plus one card height plus one font height above
            // the bottom: with a height of 208, cards 40 high and a 16-pixel font, 208 - 10 - 40 -
            // 16 = 142.
            runningGameData.drawCard(g, runningGameData.getCard(),(getHeight()-10)-runningGameData.CARD_UNIT_H-g.getFont().getHeight(), -1, cardImage);
		System.gc();	        
	}	
	public void paintForStarCall() {
		Graphics g = screenBuffer.getGraphics();		
		runningGameData.drawScore(g,scoreImage, true);		
		System.gc();	
    }	
	/**
	 * The caller sees the score icons drawn with false. Another player sees them with true if it
	 * is now their turn. The result is then drawn beside the caller.
	 */
	public void paintForCallResult(int callerSID) {
		Graphics g = screenBuffer.getGraphics();
		if (callerSID == runningGameData.getMySID())
		    runningGameData.drawScore(g,scoreImage, false);
		else if(runningGameData.getMyTurn())
		    runningGameData.drawScore(g,scoreImage, true);
		runningGameData.drawScoreResult(g, callerSID, peopleImage.getWidth()/2, peopleImage.getHeight());		
		System.gc();	
	}
	/**
	 * The lord marker and lord cards go into the background, so every later redraw that copies it
	 * keeps them. The hand is then drawn over a fresh copy.
	 */
	public void paintForEndCall(int lordSID) {
		if(pictureBuffer==null)
		    return;
		Graphics g = pictureBuffer.getGraphics();		
		runningGameData.drawLordFlag(g,lordSID, lordImage, peopleImage);
		runningGameData.drawLordCard(g, runningGameData.getLordCard(),cardImage);
		
		g = screenBuffer.getGraphics();
		g.drawImage(pictureBuffer, 0,0,Graphics.LEFT|Graphics.TOP);//主界面背景图片
		runningGameData.drawCard(g, runningGameData.getCard(),(getHeight()-10)-runningGameData.CARD_UNIT_H-g.getFont().getHeight(), -1, cardImage);
		System.gc();	
	}
	public void paintForPOP(){    
		Graphics g = screenBuffer.getGraphics();
		g.drawImage(pictureBuffer,0,0,Graphics.LEFT|Graphics.TOP);
		runningGameData.drawPop(g, cardImage,cardPopImage, peopleImage.getWidth()/2, peopleImage.getHeight(),lordImage.getWidth()+flagImage.getWidth()/2);
		runningGameData.drawCard(g, runningGameData.getCard(), (getHeight()-10)-runningGameData.CARD_UNIT_H-g.getFont().getHeight(), -1, cardImage);		
	    System.gc();
	}
	/**
	 * Redraws only the hand, with the bitmask cardPOP marking the selected cards.
	 */
	public void paintForSelectCard(){    
		Graphics g = screenBuffer.getGraphics();
		runningGameData.drawCard(g, runningGameData.getCard(), (getHeight()-10)-runningGameData.CARD_UNIT_H-g.getFont().getHeight(), -1, cardImage,runningGameData.cardPOP);	    
	    System.gc();
	}
	public void paintForEnd() {
		Graphics g = screenBuffer.getGraphics();
		runningGameData.drawShowCard(g, cardImage);		
		System.gc();
	}	
	public void paintForCursor() {
		Graphics g = screenBuffer.getGraphics();
		runningGameData.drawCardCursor(g, runningGameData.getCard(),runningGameData.cardCursor);        
	    System.gc();
	}
	/**
	 * Draws into screenBuffer, so the flag lasts only until the next redraw from the background.
	 */
	public void paintForDrawFlag(int userSID,int type)
	{
	    Graphics g = screenBuffer.getGraphics();
		runningGameData.drawFlag(g,userSID, peopleImage, flagImage,type,lordImage.getWidth());
		System.gc();
	}
	/**
	 * Unlike paintForDrawFlag, draws into the background, so the flag persists across redraws.
	 */
	public void paintForTrustee(int userSID,int type)
	{
	    Graphics g = pictureBuffer.getGraphics();
		runningGameData.drawFlag(g, userSID, peopleImage, flagImage,type,lordImage.getWidth());
		System.gc();
	}
    /**
     * Registers the new hall canvas with HallData before showing it.
     */
    public void BackToHall(){
		HallCanvas nextCanvas = new HallCanvas(midLet);
		hallData.setHallCanvas(nextCanvas);
		midLet.display.setCurrent(nextCanvas);
	}
    public void showMessage(String title, String msg){
        midLet.getAlert(title, msg, 0);
        msg = "";
        title = "";
    }

    /**
     * Counts the set bits of cardpop among the hand's positions; for example, 13 (binary 1101)
     * gives 3.
     */
    private byte getCardNum(int cardpop){
        if(cardpop==0)
            return 0;
        byte num=0;
        for (byte j = 0; j < runningGameData.getCard().length; j++) 
            if ((cardpop >>> j & 1) == 1)
                num++;
        return num;
    }
    /**
     * Stops the countdown first, while the buffer still exists for setDownZero to clear the
     * corner. Nulling screenBuffer then ends run's loop and makes paint return at once.
     */
    public void destoryGameCanvas() {
		setDownZero();
		screenBuffer = null;			
		cardImage = null;			
		peopleImage = null;			
		flagImage = null;			
		cardPopImage = null;			
		lordImage = null;			
		pictureBuffer=null;	
		CMD_START = null;
		CMD_PASS = null;
		CMD_POP = null;
		CMD_SCORE = null;
		CMD_NOSCORE = null;
		CMD_CANCEL = null;
		CMD_RESTART = null;
		CMD_EXIT = null;
		CMD_CHAT = null;
		CMD_HELP = null;
		CMD_USER = null;
		CMD_TRUSTEE = null;
		CMD_CONTINUE = null;
		System.gc();
	}
}

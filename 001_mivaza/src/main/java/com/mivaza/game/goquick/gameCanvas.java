/*
 * A J2ME screen for a turn-based card game that draws into an off-screen image and copies it to
 * the display in paint. Key presses and soft-key commands edit a bitmask of selected cards kept in
 * the shared RunningGameData singleton, check plays against the last cards on the table, and send
 * XML-like socket commands. A background thread ticks once a second while a countdown runs; on
 * timeout it sends a pass, or a CGAMEEXIT command when a play is forced. The timer fields are
 * static and guarded by the gameCanvas.class lock, which sendPop also takes, so a timeout and a
 * manual move cannot both go out for one turn. destoryGameCanvas nulls the buffer, which ends the
 * thread loop and makes every paintFor method return early.
 */
package com.mivaza.game.goquick;

import com.mivaza.game.hall.HallCanvas;
import com.mivaza.game.hall.HallData;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Implements Runnable for the countdown thread started in init, and is the CommandListener both
 * for itself and for the help TextBox it opens.
 */
public class gameCanvas extends canvas implements Runnable, CommandListener {
    
    /** 屏幕缓冲 */
    private Image screenBuffer = null;
    
    /**
     * Images loaded once in init and handed to RunningGameData's drawing helpers; each stays null
     * if loading failed before it was reached.
     */
    private Image cardImage = null;
    private Image peopleImage = null;
    private Image flagImage = null;
    private Image cardBgImage = null;
    private Image cardPopImage = null;
    
    /**运行时游戏数据*/
    private RunningGameData runningGameData = null;
    /**
     * Supplies this player's SID and hall status, which init reads to choose the starting state.
     */
    private HallData hallData = null;
    
    /** 倒计时 */
    private static byte SecondNum = 0;
    /**
     * Both timer fields are static, so all gameCanvas instances share one countdown. A SecondStart
     * of 0 means the timer is stopped; destoryGameCanvas stops it.
     */
    private static long SecondStart = 0;
    
    /** 必须出牌 */
    boolean isMustPop = false;
    
    /**
     * The visible set of commands is rebuilt by setCommand and setMenu from the current status, so
     * these fields are only added or removed, never recreated.
     */
    private Command CMD_START = new Command("开始游戏",Command.BACK,1);
    private Command CMD_PASS = new Command("过牌",Command.BACK,1);
    private Command CMD_POP = new Command("出牌",Command.BACK,1);
    private Command CMD_CANCEL = new Command("取消",Command.CANCEL,1);
    private Command CMD_RESTART = new Command("新游戏",Command.ITEM,1);
    private Command CMD_EXIT = new Command("退出游戏",Command.ITEM,1);
    private Command CMD_CHAT = new Command("聊天室",Command.ITEM,1);
    private Command CMD_HELP = new Command("游戏帮助",Command.ITEM,1);
    private Command CMD_USER = new Command("查看用户",Command.ITEM,1);
    private Command CMD_TRUSTEE = new Command("游戏托管",Command.ITEM,1);
    private Command CMD_CONTINUE = new Command("解除托管",Command.ITEM,1);
    
    public gameCanvas(){
        super();
        init();
    }
    
    /**
     * Screen size and the canvas reference are stored in RunningGameData before anything else,
     * because drawing helpers there depend on them.
     */
    public void init(){
        this.runningGameData = RunningGameData.getInstance();
        
        //保存界面大小
        this.runningGameData.SCREEN_W = getWidth();
        this.runningGameData.SCREEN_H = getHeight();
        
        //将gameCanvas实例存于全局数据
        this.runningGameData.setGameCanvas(this);
        
        //引用大厅数据
        this.hallData = HallData.getInstance();
        
        //创建屏幕缓冲
        this.screenBuffer = Image.createImage(this.getWidth(),this.getHeight());
        
        //加载资源文件
        try {
        	// Images load in order; if one throws, the rest are skipped, an error is shown and
        	// init still goes on.
        	this.cardImage = Image.createImage("/resources/images/game/card.png");
        	this.peopleImage = Image.createImage("/resources/images/game/people.png");
        	this.flagImage = Image.createImage("/resources/images/game/playStart.png");
        	this.cardBgImage = Image.createImage("/resources/images/game/cardBg.png");
        	this.cardPopImage = Image.createImage("/resources/images/game/xt.png");
        } catch (Exception e) {
        	e.printStackTrace();
        	midLet.showSystemError("无法加载资源文件");
        }
        
        //初始化游戏状态和画面
        if(this.hallData.getMyST() <= 20){
        	if(this.hallData.getMyST()!=7){
        		//设置状态：初始化
                this.runningGameData.setUserST(this.hallData.getSID(), 20);
                this.paintWelCome();
        	}
        	this.runningGameData.PLAY_NEW = true;//置换局状态
        }
        
        //设置事件监听器
        this.setCommandListener(this);
        
        //启动线程
        new Thread(this).start();
    }
    
    protected void paint(Graphics g){
    	//数据是否析构
    	if (this.screenBuffer == null) return;
    	
    	// The loading text is drawn straight to the screen and PLAY_NEW is cleared, so the next
    	// paint shows the buffer instead.
    	if(this.runningGameData.PLAY_NEW && this.runningGameData.getMyST() == 7){
			g.setColor(runningGameData.BGCOLOR);
			g.fillRect(0,0,this.screenBuffer.getWidth(),this.screenBuffer.getHeight());
			g.setColor(0x000000);
			g.drawString("载入游戏数据...", getWidth()/2, (getHeight()-g.getFont().getHeight())/2, Graphics.TOP | Graphics.HCENTER);
			runningGameData.PLAY_NEW = false;
		}else{
			//检查新定义的命令
			if(SecondNum > 59 || SecondNum == 0){
	        	setCommand();
	        }
			//绘制屏幕缓冲图形
	        g.drawImage(this.screenBuffer,0,0,Graphics.TOP | Graphics.LEFT);
		}
    }
    
    protected void keyPressed(int keyCode) {
    	// Card selection works only in status 22 on this player's turn; bit i of cardPOP marks
    	// card i of getCard() as selected, and cardCursor is the index under the cursor.
    	if(this.runningGameData.getMyST() == 22 && this.runningGameData.getMyTurn()){
	    	//数据是否析构
			if (this.runningGameData.getCard() == null) return;
	    	
	    	switch(this.getGameAction(keyCode)){
	    	case Canvas.UP:
	    		// The bit is added only when clear, so UP acts as a set operation: cardPOP 0b0101
	    		// with cursor 1 becomes 0b0111, and pressing UP again leaves it unchanged.
	    		if((this.runningGameData.cardPOP>>>this.runningGameData.cardCursor & 1) == 0){
	      			this.runningGameData.cardPOP += 1<<this.runningGameData.cardCursor;
	      		}
	      		this.paintForSelectCard();
	      		this.repaint();
	      		break;
	    	case Canvas.LEFT:
	    		// LEFT wraps from the first card to the last: with 13 cards, cursor 0 becomes -1
	    		// and then 12.
	    		this.runningGameData.cardCursor--;
	    		if(this.runningGameData.cardCursor == -1){
	    			this.runningGameData.cardCursor = (byte)(this.runningGameData.getCard().length -1);
	    		}
	      		this.paintForCursor();
	      		this.repaint();
	    		break;
	    	case Canvas.RIGHT:
	    		this.runningGameData.cardCursor++;
	    		if(this.runningGameData.cardCursor == this.runningGameData.getCard().length){
	    			this.runningGameData.cardCursor = 0;
	    		}
	      		this.paintForCursor();
	      		this.repaint();
	    		break;
	    	case Canvas.DOWN:
	    		if(this.runningGameData.cardPOP > 0){
	    			// DOWN subtracts the cursor's bit only when it is set, so an unselected card
	    			// never borrows from other bits.
	    			if((this.runningGameData.cardPOP>>>this.runningGameData.cardCursor & 1) == 1){
	      				this.runningGameData.cardPOP -= 1<<this.runningGameData.cardCursor;
	      			}
	    		}
	    		if(this.runningGameData.cardPOP<0){
	    			this.runningGameData.cardPOP = 0;
	    		}
	      		this.paintForSelectCard();
	      		this.repaint();
	    		break;
	    	// The select key goes through the same checks as the pop command.
	    	case Canvas.FIRE:
	    		this.popSelected();
	    		break;
	    	}
    	}
    	// This key code is handled in any state: it sends CEXIT with this player's SID, ignores
    	// any send failure and then releases the game screen's resources.
    	if(keyCode == -11){
    		try {
    			RunningGameData.sendSocketCommand("<BODY id=CEXIT><SID>"+this.runningGameData.getMySID()+"</SID></BODY>");
			} catch (Exception e) {}
			this.runningGameData.releaseGameCanvasResources();
    	}
    }
    
    public void commandAction(Command c, Displayable d){
    	//按键触发的事件
    	if(c == CMD_START || c == CMD_RESTART){
    		try {
	    		//游戏开始命令
	    		if(this.runningGameData.getMyST() == 7 )
	    			this.runningGameData.sendCDownByCommand();
	    		else{
	    			this.runningGameData.sendCStartPlayCommand();
	    			if(this.runningGameData.getMyST() == 24){
	        	        this.runningGameData.PLAY_NEW = true;//置换局状态
	        	    }
	    		}
			} catch (Exception e) {
				midLet.showSystemError("请求发送失败，可能是网络连接已经断开。");
			}
		}
    	if(c == CMD_PASS){
    		// Passing skips popSelected's checks; setCommand offers the pass command only when a
    		// play is not forced.
    		this.sendPop(true);
    	}
    	if(c == CMD_POP){
    		this.popSelected();
    	}
    	if(c == CMD_TRUSTEE){
    		try {
    			// The game-exit command carries 0 for trustee, 1 for exit and 2 for ending trustee
    			// mode.
    			this.runningGameData.sendCGameExitCommand(0);
			} catch (Exception e) {
				midLet.showSystemError("请求发送失败，可能是网络连接已经断开。");
			}
    	}
    	if(c == CMD_EXIT){
    		try {
    			if(this.runningGameData.getMyST() == 7)
    				this.runningGameData.sendCByUserExitCommand();
    			else
    				this.runningGameData.sendCGameExitCommand(1);
			} catch (Exception e) {
				midLet.showSystemError("请求发送失败，可能是网络连接已经断开。");
			}
    	}
    	if(c == CMD_CONTINUE){
    		try {
    			this.runningGameData.sendCGameExitCommand(2);
			} catch (Exception e) {
				midLet.showSystemError("请求发送失败，可能是网络连接已经断开。");
			}
    	}
    	if(c == CMD_HELP){
    		String strHelp = "";
    		// MIDP's TextBox requires a positive maximum size, so the empty help text still gets a
    		// capacity of 1; CMD_CANCEL on it returns to this canvas through this same listener.
    		TextBox gameHelp = new TextBox(null,strHelp,Math.max(strHelp.length(),1),TextField.ANY);
    		midLet.display.setCurrent(gameHelp);
    		gameHelp.addCommand(CMD_CANCEL);
    		gameHelp.setCommandListener(this);
    		gameHelp = null;
    	}
    	if(c == CMD_CANCEL){
    		midLet.display.setCurrent(this);
    		this.repaint();
    	}
    	if(c == CMD_USER){
    		midLet.display.setCurrent(new gameUserCanvas(this));
    	}
    	if(c == CMD_CHAT){
    		midLet.display.setCurrent(new gameChatCanvas(this));
    	}
    }
    
    public void run(){
    	// The timer ends with this screen: destoryGameCanvas drops the screen buffer.
    	while(this.screenBuffer != null){
    		long timeUsed = 0;
    		if(this.SecondStart > 0){
    			timeUsed = System.currentTimeMillis();
    			this.countDown(this.SecondStart);
    			this.repaint();
        		timeUsed = System.currentTimeMillis() - timeUsed;
    		}
    		
    		try {
				Thread.sleep(1000-timeUsed);
			} catch (Exception e) {}
    	}
    }
    
    /**
     * Remaining seconds are PLAY_TIMEOUT minus whole elapsed seconds: with PLAY_TIMEOUT 30 and
     * 12,500 ms elapsed, 30 - 12 = 18. Only a change in that value redraws the 15x15 bottom-right
     * corner.
     */
    private void countDown(long downStart){
    	synchronized (gameCanvas.class) {
    		// A stop made after run() read SecondStart leaves nothing for this tick to write.
    		if (SecondStart == 0) return;
			long now = System.currentTimeMillis();
    	
			//每秒重绘倒计时
	    	if(this.SecondNum != (byte)(this.runningGameData.PLAY_TIMEOUT -(now-downStart)/1000)){
	    		Graphics g = this.screenBuffer.getGraphics();
	        	g.setClip(this.getWidth()-15,this.getHeight()-15,15,15);
	        	g.setColor(this.runningGameData.BGCOLOR);
	        	g.fillRect(this.getWidth()-15,this.getHeight()-15,15,15);
        	
	        	this.SecondNum = (byte) (this.runningGameData.PLAY_TIMEOUT -(now-downStart)/1000);
        	
	        	if(this.SecondNum > 0){
		        	g.setColor(255,0,0);
		        	//补零显示两位秒数
		        	g.drawString(((100+ this.SecondNum) +"").substring(1), this.getWidth(), this.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
	        	}else{
	        		//超时：自动过牌，必须出牌时改为托管
        		
	        		this.setDownZero();
					String strData = "<BODY id=CPOPCARD><SID>"+this.hallData.getSID()+"</SID><CMD>0</CMD><CARDLIST></CARDLIST></BODY>";
					if(this.isMustPop){
						strData = "<BODY id=CGAMEEXIT><SID>"+this.hallData.getSID()+"</SID><CMD>0</CMD></BODY>";
					}
					try {
						RunningGameData.sendSocketCommand(strData);
						this.removeCommand(CMD_POP);
						this.removeCommand(CMD_PASS);
			    		// The turn and the forced-play flag are cleared only if the send succeeds;
			    		// the pop and pass commands are removed either way.
			    		this.runningGameData.setMyTurn(false);
			    		this.isMustPop = false;
					} catch (Exception e) {
						midLet.showSystemError("请求发送失败，可能是网络连接已经断开。");
					}
				
					strData = "";
					this.removeCommand(CMD_PASS);
					this.removeCommand(CMD_POP);
	        	}

	            g.setClip(this.getWidth()-15,this.getHeight()-15,15,15);
	    	}
    	}
    }
    
    /** 开始计时 */
    public void setDownStart(){
    	synchronized (gameCanvas.class) {
	    	// Starting the timer only records the time; run picks it up within a second and draws
	    	// the first value.
	    	this.SecondStart = System.currentTimeMillis();
    	}
    }
    
    /** 停止计时 */
    public void setDownZero(){
    	synchronized (gameCanvas.class) {
	    	// Resetting SecondNum to 0 also lets paint rebuild the commands again.
	    	this.SecondStart = 0;
	    	this.SecondNum = 0;
    	}
    }
    
    /** 设置必须出牌模式 */
    public void setMustPop(){
    	// Read by setCommand (no pass key), popSelected, isCanPop and the timeout; cleared only
    	// after a move or timeout send succeeds.
    	this.isMustPop = true;
    }
    
    /**
     * Plays the selection, from the select key or the soft key alike. When a play is forced, an
     * empty selection is refused; otherwise an empty selection is sent as a pass.
     */
    private void popSelected(){
    	if(isMustPop && this.runningGameData.cardPOP == 0){
    		this.showMessage("出牌警告", "您必须出牌");
    		return;
    	}
    	// A non-empty selection must pass isCanPop; an empty one that is not forced reaches
    	// sendPop(false) with cardPOP 0, which sends a pass.
    	if(this.runningGameData.cardPOP > 0){
    		if(!isCanPop()){
    			this.showMessage("出牌警告", "出牌错误，请重新出牌");
    			return;
    		}
    	}
    	this.sendPop(false);
    }
    
    /**
     * Sends the selection, or for a pass no cards: the selection is cleared, so a pass goes out
     * like a play with no cards selected. The countdown's timeout holds the same lock: once it has
     * sent a move for this turn, the turn is over and this move is dropped.
     */
    private void sendPop(boolean pass){
    	synchronized (gameCanvas.class) {
    		if (!this.runningGameData.getMyTurn()) return;
    		if (pass){
    			this.runningGameData.cardPOP = 0;
    		}
    		try {
    			this.runningGameData.sendCPopCardCommand();
    			// The timer stops only after a successful send; on failure the turn stays open and
    			// the countdown keeps running.
    			this.setDownZero();
    			this.removeCommand(CMD_POP);
    			this.removeCommand(CMD_PASS);
    			this.runningGameData.setMyTurn(false);
    			this.isMustPop = false;
    		} catch (Exception e) {
    			midLet.showSystemError("请求发送失败，可能是网络连接已经断开。");
    		}
    	}
    }
    
    /**
     * Commands are removed first and then re-added from the status, so each call leaves exactly
     * the set the current state allows.
     */
    private void setCommand(){
    	this.removeCommand(this.CMD_START);
    	this.removeCommand(this.CMD_POP);
		this.removeCommand(this.CMD_PASS);
		
    	if(this.runningGameData.getMyST() == 20 || this.runningGameData.getUserST() == 24){
    		this.addCommand(this.CMD_START);
    	}
    	if(this.runningGameData.getMyST() == 21){
    		this.removeCommand(this.CMD_START);
    	}
    	// On this player's turn, pop is always offered; pass is offered only when a play is not
    	// forced.
    	if(this.runningGameData.getMyST() == 22 && this.runningGameData.getMyTurn()){
    		this.addCommand(this.CMD_POP);
    		if(!this.isMustPop){
    			this.addCommand(this.CMD_PASS);
    		}
    	}
    	
    	this.setMenu();
    }
    
    private void setMenu(){
    	this.removeCommand(this.CMD_RESTART);
    	this.removeCommand(this.CMD_TRUSTEE);
    	this.removeCommand(this.CMD_CONTINUE);
    	this.removeCommand(this.CMD_EXIT);
    	this.removeCommand(this.CMD_CHAT);
    	this.removeCommand(this.CMD_USER);
    	this.removeCommand(this.CMD_HELP);
    	
    	// On this player's turn in status 22 the menu stays empty, leaving only the pop and pass
    	// keys; otherwise exit, chat, user and help are always present, plus restart, trustee or
    	// continue by status.
    	if(!(this.runningGameData.getMyST() == 22 && this.runningGameData.getMyTurn())){
    		if(this.runningGameData.getUserST() == 24){
        		this.addCommand(this.CMD_RESTART);
        	}
    		if(this.runningGameData.getMyST() == 22){
        		this.addCommand(this.CMD_TRUSTEE);
        	}
    		if(this.runningGameData.getMyST() == 23){
        		this.addCommand(this.CMD_CONTINUE);
        	}
    		this.addCommand(this.CMD_EXIT);
    		this.addCommand(this.CMD_CHAT);
    		this.addCommand(this.CMD_USER);
    		this.addCommand(this.CMD_HELP);
    	}
    }
    
    /**
     * 判断所选的牌出牌是否正确
     * @return
     */
    private boolean isCanPop(){
    	  // 0 -> 所选牌不存在
    	if(this.runningGameData.cardPOP == 0){
    		return false;
    	}
    	// The array is sized by counting bits only within the hand's length, the same range the
    	// loop below fills, so every slot gets a card.
    	int[] selectedCards = new int[getCardNum(this.runningGameData.cardPOP)];
    	int selectedCount=0;
		for(int i=0;i<this.runningGameData.getCard().length;i++){
			if((this.runningGameData.cardPOP>>>i & 1) == 1){
				selectedCards[selectedCount] = this.runningGameData.getCard()[i];
				selectedCount++;
			}
		}
		// Selected cards are gathered in hand order, then sorted before getCardType classifies
		// them; a type of 0 means the cards form no valid play.
		this.runningGameData.CardOrder(selectedCards, true);
		int popType = this.runningGameData.getCardType(selectedCards);
		String lastcard = this.runningGameData.getLastCard();
    	  // 判断出牌是否存在、正确
    	if(popType == 0){
    		return false;
    	}
    	  // 必须出牌或桌面无牌时，任何合法牌型均可出
    	if(popType>100 && (this.isMustPop || lastcard == null || lastcard.length() == 0)){
    		return true;
    	}
    	int[] lastCardList = this.runningGameData.getCard(lastcard, true);
    	int lastType = this.runningGameData.getCardType(lastCardList);
    	  // 比较牌大小
    	if((popType>lastType) && (popType>1000)){
    		return true;
    	}
    	// A type in the 600s beats one in the 500s when both plays hold the same number of cards.
    	if(popType/100 == 6 && lastType/100 == 5 && selectedCards.length == lastCardList.length){
    		return true;
    	}
    	// Otherwise a play wins only within the same hundreds group, with a higher type and an
    	// equal count: 305 against 303 with three cards each passes, while 305 against 403 fails.
    	if(popType/100 == lastType/100 && popType>lastType && selectedCards.length == lastCardList.length){
    		return true;
    	}
    	return false;
    }
    
    /**
     * 绘制游戏初始界面
     */
    public void paintWelCome(){
    	// My status 20 draws the round start; status 7 picks the screen from the user status
    	// instead: round start, play or end.
    	byte st = this.runningGameData.getMyST();
    	if(st == 20){
    		this.paintForRoundStart(0);
    	}
    	if(st == 7){
    		st = this.runningGameData.getUserST();
        	if(st == 20 || st == 21){
        		this.paintForRoundStart(0);
        	}
        	if(st == 22 || st == 23){
        		this.paintForPOP();
        	}
        	if(st == 24){
        		this.paintForEnd();
        	}
    	}
    	Runtime.getRuntime().gc();
    }
    
    /**
     * 绘制开始一局界面
     * @param sid 座位号
     */
    public void paintForRoundStart(int sid){
    	//数据是否析构
    	if (this.screenBuffer == null) return;
    	
    	byte myST = this.runningGameData.getMyST();
    	
    	Graphics g = this.screenBuffer.getGraphics();
    	// Seat 0 clears the whole buffer first; the "press start" prompt is drawn only with seat
    	// 0, and the waiting message only for this player's own seat, over a cleared bottom strip
    	// 20 pixels high.
    	if(sid == 0){
    		g.setColor(this.runningGameData.BGCOLOR);
        	g.fillRect(0,0,this.screenBuffer.getWidth(),this.screenBuffer.getHeight());
    	}
    	
    	//绘制玩家
    	if(sid != this.runningGameData.getMySID()){
    		this.runningGameData.drawPics(g, sid, this.peopleImage, this.flagImage);
    	}
    	//绘制准备状态
    	if(myST == 20 && sid == 0){
    		g.setClip(0,this.getHeight()-20,this.getWidth(),20);
    		g.setColor(0x000000);
        	g.drawString("请按“开始”按钮", this.getWidth()/2, this.getHeight()-20, Graphics.TOP | Graphics.HCENTER);
        	g.setClip(0,this.getHeight()-20,this.getWidth(),20);
    	}
    	if(myST == 21 && sid == this.runningGameData.getMySID()){
    		g.setClip(0,this.getHeight()-20,this.getWidth(),20);
    		g.setColor(this.runningGameData.BGCOLOR);
        	g.fillRect(0,this.getHeight()-20,this.getWidth(),20);
        	g.setColor(0x000000);
        	g.drawString("等待其他用户开始", this.getWidth()/2, this.getHeight()-20, Graphics.TOP | Graphics.HCENTER);
        	g.setClip(0,this.getHeight()-20,this.getWidth(),20);
    	}
    	
    	// Clearing PLAY_NEW here keeps paint from showing the loading text over the drawn screen.
    	this.runningGameData.PLAY_NEW = false;
    	
    	Runtime.getRuntime().gc();
    }
    
    /**
     * 绘制出牌界面
     */
    public void paintForPOP(){
    	//数据是否析构
    	if (this.screenBuffer == null) return;
    	
    	Graphics g = this.screenBuffer.getGraphics();
    	//绘制背景
    	g.setColor(this.runningGameData.BGCOLOR);
    	g.fillRect(0,0,this.screenBuffer.getWidth(),this.screenBuffer.getHeight());
    	//绘制出牌画面
    	Image[] res = new Image[]{this.cardImage,this.cardBgImage,this.flagImage,this.cardPopImage};
    	this.runningGameData.drawPop(g, res);
    	res = null;
    	Runtime.getRuntime().gc();
    }
    
    /**
     * 绘制出牌选择界面
     */
    public void paintForSelectCard(){
    	//数据是否析构
    	if (this.screenBuffer == null) return;
    	
    	Graphics g = this.screenBuffer.getGraphics();
    	//绘制所有牌
    	int y = this.getHeight()-(this.runningGameData.CARD_UNIT_H+10);
    	this.runningGameData.drawCard(g, this.runningGameData.getCard() ,y,-1, this.cardImage, this.runningGameData.cardPOP);
    	Runtime.getRuntime().gc();
    }
    
    /**
     * 绘制结束界面
     */
    public void paintForEnd(){
    	//数据是否析构
    	if (this.screenBuffer == null) return;
    	
    	Graphics g = this.screenBuffer.getGraphics();
    	
    	//绘制亮出的牌
    	this.runningGameData.drawShowCard(g, this.cardImage);
    	
    	Runtime.getRuntime().gc();
    }
    
    /**
     * 绘制光标
     */
    public void paintForCursor(){
    	//数据是否析构
    	if (this.screenBuffer == null) return;
    	
    	Graphics g = this.screenBuffer.getGraphics();
    	
    	// Only the cursor is redrawn, at cardCursor, over the hand already in the buffer.
    	this.runningGameData.drawCardCursor(g,true,this.runningGameData.getCard(),this.runningGameData.cardCursor);
    	
    	Runtime.getRuntime().gc();
    }
    
    /** 返回棋牌服务器大厅 */
    public void BackToHall(){
    	HallCanvas hall = new HallCanvas(midLet);
    	// The new hall screen is registered in HallData before it is shown.
    	this.hallData.setHallCanvas(hall);
    	midLet.display.setCurrent(hall);
    }
    
    public void showMessage(String title,String message) {
		// Shows an alert through the MIDlet, with 0 passed as its third argument.
		midLet.getAlert(title, message, 0);
    	title = "";
    	message = "";
	}
    
    /**
     * 获取牌的数量(必须检查牌是否存在)
     * @param poplist 出牌列表
     * @return
     */
    private byte getCardNum(int poplist){
    	if(poplist == 0){
    		return 0;
    	}
    	byte count = 0;
    	// Counts set bits only among the hand's positions: mask 0b1011 with 13 cards gives 3; bits
    	// past the hand are ignored.
    	for(int i=0;i<this.runningGameData.getCard().length;i++){
			if((poplist>>>i & 1) == 1){
				count++;
			}
		}
    	return count;
    }
    
    public void destoryGameCanvas() throws NullPointerException{
    	// The timer is stopped first, so a tick cannot draw into the buffer after it is gone;
    	// nulling the buffer then ends run's loop and makes the paint methods return early.
    	this.setDownZero();
    	this.screenBuffer = null;
    	//释放资源文件
        this.cardImage = null;
        this.peopleImage = null;
        this.flagImage = null;
        this.cardBgImage = null;
        this.cardPopImage = null;
        
        this.CMD_START = null;
        this.CMD_PASS = null;
        this.CMD_POP = null;
        this.CMD_CANCEL = null;
        
        this.CMD_RESTART = null;
        this.CMD_EXIT = null;
        this.CMD_CHAT = null;
        this.CMD_HELP = null;
        this.CMD_USER = null;
        this.CMD_TRUSTEE = null;
        this.CMD_CONTINUE = null;
    }
}

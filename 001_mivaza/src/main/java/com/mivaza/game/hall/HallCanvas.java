/*
 * Draws and drives a game hall screen on a double-buffered MIDP canvas. A grid of tables and
 * chairs fills the upper area and a 15-pixel message strip sits below it, while the status byte
 * switches between the seat grid (0), a chat view (1) and an invitation prompt (2). The
 * constructor measures the table and chair images against the screen and HallData.tablePlayer to
 * fix the grid and page size, shows a welcome picture for two seconds, then paints the first page.
 * Key presses move the selection kept in HallData.selectedSeat and turn pages; paint copies
 * screenBuffer to the display, draws the dotted selection box and resets the seat commands to fit
 * whoever sits there. Commands call HallData send methods or open other screens, and the
 * invitation flow saves the status in oldStatus and restores it once the user answers.
 */
package com.mivaza.game.hall;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Acts as its own CommandListener; drawing methods render into screenBuffer or messageAreaBuffer
 * and only paint puts them on the display, so a drawing call shows up only after a repaint.
 */
public class HallCanvas extends Canvas implements CommandListener {
    private MIDlet midlet = null;
    private Image screenBuffer = null;
    private Image messageAreaBuffer = null;
    public byte status = 0;  //当前状态：0代表座位界面，1代表聊天界面，2代表邀请界面
    /**
     * Status saved by paintInvite before it switches to 2; the accept and refuse commands restore
     * it.
     */
    public byte oldStatus = 0;
    private Image tableImage = null;  //桌子和椅子
    private Image chatBgImg = null;    //聊天界面背景图片
    private Image chairImage=null;
    /**
     * Filled in by init from the screen width: the number of tables that fit side by side, which
     * is also the stride of the row-major table index (index = row * tableNumberRow + column).
     */
    private byte tableNumberRow = 0;  //表示大厅内每行的房间数 
    /**
     * Horizontal gap in pixels before each table column and after the last, kept at 10 or more by
     * the fitting loop in init.
     */
    private byte tableRowSpacing = 0;  //表示表与表之间的行间距
    /**
     * Number of table rows that fit in the table area height; with tableNumberRow it gives
     * tablesPerPage.
     */
    private byte tableNumberCol = 0;  //表示大厅内每列的房间数目
    /**
     * Vertical gap above each table row and below the last.
     */
    private byte tableColSpacing = 0;  //表示桌子与桌子之间每列间的间距
    private int tableWidth = 0;//表示桌子的宽度
    private int tableHeight = 0;//表示桌子的高度
    private int chairWidth = 0;//表示椅子的宽度
    private int chairHeight = 0;//表示椅子的高度
    /**
     * Page count, rounded up from the table total divided by tablesPerPage.
     */
    private byte pagesCounter = 0;  //表示共有多少页,每页有多少桌子
    private byte tablesPerPage = 0;
    /**
     * Zero-based page shown by the grid; it covers table indices from currentPage*tablesPerPage up
     * to one less than the next page's start.
     */
    private byte currentPage = 0;  //表示当前的页，页码从0开始

    private int totalTableAreaWidth = 0;          //表示表所能占用的总区域的宽度
    private int totalTableAreaHeight = 0;         //表示表所能占用的总区域的高度
    /**
     * Table width plus one chair width for each of the left and right seats that exist.
     */
    private int perTableAreaWidth=0;      //表示每个表所需要占用的实际区域的宽度
    /**
     * Table height plus half a chair height for each top and bottom seat, or the larger of chair
     * and table height when neither exists.
     */
    private int perTableAreaHeight=0;     //表示每个表所需要占用的实际区域的高度

    //定义大厅内的命令
    private Command CMD_SITDOWN = new Command("坐下", Command.BACK, 1);
    /**
     * Shown while the selected seat holds another user; paintSelectedSeat adds and removes it.
     */
    private Command CMD_VIEWPLAYER = new Command("查看", Command.BACK, 1);
    private Command CMD_MENU = new Command("返回菜单", Command.ITEM, 2);
    private Command CMD_CHAT = new Command("查看聊天信息", Command.ITEM, 2);
    /**
     * The seat commands (sit, stand, hands up, invite, spectate) are added and removed by
     * paintSelectedSeat on every seat-view paint rather than kept fixed.
     */
    private Command CMD_STANDUP = new Command("站起", Command.BACK, 2);
    private Command CMD_SENDTALK = new Command("发信息", Command.BACK, 1);
    private Command CMD_CHATEXIT = new Command("退出聊天", Command.ITEM, 2);
    private Command CMD_ROOMLIST = new Command("房间列表", Command.ITEM, 2);
    private Command CMD_USERLIST = new Command("用户列表", Command.ITEM, 3);
    private Command CMD_HANDSUP = new Command("举手", Command.BACK, 1);
    private Command CMD_INVITE = new Command("邀请", Command.ITEM, 2);
    private Command CMD_AGREEINVITE = new Command("接受", Command.BACK, 1);
    private Command CMD_REFUSEINVITE = new Command("拒绝", Command.SCREEN, 1);
    private Command CMD_EXIT = new Command("退出", Command.SCREEN, 3);
    private Command CMD_DOWNBY = new Command("旁观", Command.ITEM, 3);

    /**
     * Shared singleton holding table occupancy, the selected seat, chat history and the send
     * methods; this canvas reads and writes it directly.
     */
    HallData hallData = null;

    // 构造函数
    public HallCanvas(MIDlet midlet) {
        // The area sizes must be set before init, which derives the grid and the message strip
        // height from them.
        this.totalTableAreaWidth = this.getWidth();
        this.totalTableAreaHeight = this.getHeight() - 15;  //底部留出15像素作为消息区
        this.midlet = midlet;
        this.hallData = HallData.getInstance();
        // init paints the welcome image and sleeps two seconds, so constructing the canvas blocks
        // the calling thread for that long.
        init();
    }

    //检查某位子上的用户是谁
    private int checkSeatUser(int TID, byte dir) {
        // Each row of getTUser is one seat direction (0 left, 1 top, 2 right, 3 bottom); column 1
        // is the seated user's id, which callers compare with -1 for an empty seat and with getSID
        // for the user's own seat.
        int[][] tableUser = hallData.getTUser(TID);
        return tableUser[dir][1];
    }

    /**
     * Each command is matched by reference in its own if; exceptions from the HallData send calls
     * are caught and dropped, so the screen gives no sign that a send failed.
     */
    public void commandAction(Command c, Displayable s) {
        if (c == CMD_MENU) {     //返回菜单
            ((IHall) midlet).hallBack();
        }
        if (c == CMD_SITDOWN) {     //发送坐下指令
            try {
                hallData.sendClientDownCommand();
            } catch (Exception ex) {
            }
        }
        if (c == CMD_STANDUP) {     //发送站起指令
            try {
                hallData.sendClientUPCommand();
            } catch (Exception ex) {
            }
        }
        if (c == CMD_CHAT) {     //显示聊天界面
            showChat();
        }
        // Both sit and stand are added back here; the next paint in status 0 runs
        // paintSelectedSeat, which removes whichever does not fit the selected seat. addCommand
        // has no effect for a command already present.
        if (c == CMD_CHATEXIT) {     //退出聊天
            setStatus((byte) 0);
            this.addCommand(CMD_CHAT);
            this.addCommand(CMD_SITDOWN);
            this.addCommand(CMD_STANDUP);
            this.removeCommand(CMD_SENDTALK);
            this.removeCommand(CMD_CHATEXIT);
            // The chat overlay lives in screenBuffer, so the grid must be repainted into it before
            // repaint, or the old chat text would stay visible.
            paintTableAndChair();
            repaint();
        }
        if (c == CMD_SENDTALK) {     //进入发送信息界面
            new HallSendTalk(midlet, this);
        }
        if (c == CMD_ROOMLIST) {     //显示房间列表
            new HallRoomList(midlet, this);
        }
        if (c == CMD_USERLIST) {     //显示用户列表
            new RoomUserList(midlet, this);
        }
        if (c == CMD_HANDSUP) {     //发送举手指令
            try {
                hallData.sendClientAgreePlayCommand();
            } catch (Exception ex) {
            }
        }
        // Invite is offered only when the selected seat holds another user whose ST is 1 or 2, so
        // the id passed on is that user's; sendInvite then checks that this user is seated.
        if (c == CMD_INVITE) {     //邀请所选座位上的用户
            int targetUserSID = checkSeatUser(hallData.selectedSeat[0][0], hallData.selectedSeat[0][1]);
            sendInvite(targetUserSID);
        }
        // Status is restored before the commands are rebuilt so the switch picks the screen the
        // invitation interrupted; only statuses 0 and 1 get a command set and a redraw here.
        if (c == CMD_AGREEINVITE) {     //恢复被邀请打断之前的状态（保存在oldStatus中）
            setStatus(this.oldStatus);
            this.removeCommand(CMD_REFUSEINVITE);
            this.removeCommand(CMD_AGREEINVITE);
            try {
                hallData.sendClientAgreeInviteCommand("YES");
            } catch (Exception ex) {
            }
            switch (status) {
                case 0:
                    this.addCommand(CMD_CHAT);
                    this.addCommand(CMD_ROOMLIST);
                    this.addCommand(CMD_USERLIST);
                    this.addCommand(CMD_MENU);
                    this.addCommand(CMD_EXIT);
                    paintTableAndChair();
                    break;
                case 1:
                    this.addCommand(CMD_CHATEXIT);
                    this.addCommand(CMD_SENDTALK);
                    this.addCommand(CMD_ROOMLIST);
                    this.addCommand(CMD_USERLIST);
                    this.addCommand(CMD_EXIT);
                    paintChat();
                    break;
            }
            repaint();
        }
        // Same restoration as accepting, but answers NO.
        if (c == CMD_REFUSEINVITE) {     //恢复被邀请打断之前的状态
            setStatus(this.oldStatus);
            this.removeCommand(CMD_REFUSEINVITE);
            this.removeCommand(CMD_AGREEINVITE);
            try {
                hallData.sendClientAgreeInviteCommand("NO");
            } catch (Exception ex) {
            }
            switch (status) {
                case 0:
                    this.addCommand(CMD_CHAT);
                    this.addCommand(CMD_ROOMLIST);
                    this.addCommand(CMD_USERLIST);
                    this.addCommand(CMD_MENU);
                    this.addCommand(CMD_EXIT);
                    paintTableAndChair();
                    break;
                case 1:
                    this.addCommand(CMD_CHATEXIT);
                    this.addCommand(CMD_SENDTALK);
                    this.addCommand(CMD_ROOMLIST);
                    this.addCommand(CMD_USERLIST);
                    this.addCommand(CMD_EXIT);
                    paintChat();
                    break;
            }
            repaint();
        }
        // hallBack runs whether or not the exit send succeeds, so the user leaves the hall screen
        // either way.
        if (c == CMD_EXIT) {     //退出大厅
            try {
                hallData.sendClientExitCommand();
            } catch (Exception ex) {}
            ((IHall) midlet).hallBack();
        }
        // Spectating targets the user on the selected seat; paintSelectedSeat offers this only
        // when that user's ST is 3 or more.
        if (c == CMD_DOWNBY) {     //旁观
            try {
                hallData.sendClientDownByCommand(checkSeatUser(hallData.selectedSeat[0][0], hallData.selectedSeat[0][1]));
            } catch (Exception ex) {
            }
        }
    }

    //通过椅子方向和性别以及椅子上的人的状态查找椅子在图片中的对应位置
    private int counterChairImageOffsetXBySexAndStatus(byte direct, String sex, int status) {
        if(sex==null)return this.chairImage.getWidth() * (17 - 1) / 17;
        if (sex.equals("男")) {
            switch (direct) {
                case 0: //左方
                    if (status == 2)return this.chairImage.getWidth() * (14 - 1) / 17;
                    return this.chairImage.getWidth() * (6 - 1) / 17;
                case 1://上方
                    if (status == 2) return this.chairImage.getWidth() * (15 - 1) / 17;
                    return this.chairImage.getWidth() * (7 - 1) / 17;
                case 2: //右方
                    if (status == 2)return this.chairImage.getWidth() * (16 - 1) / 17;
                    return this.chairImage.getWidth() * (8 - 1) / 17;
                case 3: //下方
                    if (status == 2)return this.chairImage.getWidth() * (13 - 1) / 17;
                    return this.chairImage.getWidth() * (5 - 1) / 17;
            }
        }
        if (sex.equals("女")) {
            switch (direct) {
                case 0:
                    if (status == 2)return this.chairImage.getWidth() * (10 - 1) / 17;
                    return this.chairImage.getWidth() * (2 - 1) / 17;
                case 1:
                    if (status == 2)return this.chairImage.getWidth() * (11 - 1) / 17;
                    return this.chairImage.getWidth() * (3 - 1) / 17;
                case 2:
                    if (status == 2)return this.chairImage.getWidth() * (12 - 1) / 17;
                    return this.chairImage.getWidth() * (4 - 1) / 17;
                case 3:
                    if (status == 2)return this.chairImage.getWidth() * (9 - 1) / 17;
                    return this.chairImage.getWidth() * (1 - 1) / 17;
            }
        }
        return -1;
    }

    /**
     * Drops the images and commands so they can be collected; paint returns at once when
     * screenBuffer is null, but the other drawing and command methods use these fields and must
     * not run after this call.
     */
    public void destoryHallCanvas() {
        this.screenBuffer = null;
        this.messageAreaBuffer = null;
        this.tableImage = null;
        this.chatBgImg=null;
        this.chairImage=null;
        CMD_SITDOWN = null;
        CMD_VIEWPLAYER = null;
        CMD_MENU = null;
        CMD_CHAT = null;
        CMD_STANDUP = null;
        CMD_SENDTALK = null;
        CMD_CHATEXIT = null;
        CMD_ROOMLIST = null;
        CMD_USERLIST = null;
        CMD_HANDSUP = null;
        CMD_INVITE = null;
        CMD_AGREEINVITE = null;
        CMD_REFUSEINVITE = null;
        CMD_EXIT = null;
        CMD_DOWNBY = null;
        System.gc();
    }

    // 初始化
    public void init() {
        // The strip height is getHeight minus the table area height, the 15 pixels reserved in the
        // constructor.
        messageAreaBuffer = Image.createImage(this.getWidth(), this.getHeight() - this.totalTableAreaHeight);
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        int fontHeight = font.getHeight();
        // Chat history length is set to how many small-font lines fit in the table area; for
        // example 305 pixels at a 13-pixel font gives 23.
        hallData.chatHistoryNumber=(byte)(this.totalTableAreaHeight/fontHeight);

        // Load failures are ignored here, but the size reads below need all three images.
        try { //加载资源图片
            this.chatBgImg = Image.createImage("/resources/images/hall/chatBg.png");
            this.tableImage = Image.createImage("/resources/images/hall/table.png");
            this.chairImage = Image.createImage("/resources/images/hall/chair.png");
        } catch (Exception ex) {}

        // table.png holds two table pictures side by side, one per table status, so one table is
        // half the image width; the chair strip has 17 frames.
        this.tableWidth = this.tableImage.getWidth() / 2;
        this.tableHeight = this.tableImage.getHeight();
        this.chairWidth=this.chairImage.getWidth()/17;
        this.chairHeight= this.chairImage.getHeight();

        // tablePlayer marks which seat directions exist (0 left, 1 top, 2 right, 3 bottom); side
        // chairs widen each table slot by a full chair width.
        this.perTableAreaWidth = this.tableWidth;
        if (HallData.tablePlayer[0] == 1) this.perTableAreaWidth += this.chairWidth;
        if (HallData.tablePlayer[2] == 1) this.perTableAreaWidth += this.chairWidth;
        // Start from as many slots as fit, then drop one at a time while the gap (leftover width
        // split into count+1 gaps) is under 10 pixels. Example: width 240 and slot 60 give 4 with
        // gap 0, then 3 with gap (240-180)/4 = 15.
        this.tableNumberRow = (byte) (this.totalTableAreaWidth / this.perTableAreaWidth);
        while ((this.totalTableAreaWidth - this.tableNumberRow * this.perTableAreaWidth) / (this.tableNumberRow + 1) < 10) this.tableNumberRow--;
        this.tableRowSpacing = (byte) ( (this.totalTableAreaWidth - this.tableNumberRow * this.perTableAreaWidth) / (this.tableNumberRow + 1));

        // Top and bottom chairs overlap the table by half their height, so each adds only half a
        // chair height.
        this.perTableAreaHeight = this.tableHeight;
        if (HallData.tablePlayer[1] == 1) this.perTableAreaHeight += this.chairHeight / 2;
        if (HallData.tablePlayer[3] == 1) this.perTableAreaHeight += this.chairHeight / 2;
        // With no top or bottom seat the slot must still fit the side chairs, which are centred on
        // the table vertically.
        if(this.perTableAreaHeight == this.tableHeight) this.perTableAreaHeight = this.chairHeight>this.tableHeight?this.chairHeight:this.tableHeight;
        // Same fitting as for the width, using the height.
        this.tableNumberCol = (byte) (this.totalTableAreaHeight / this.perTableAreaHeight);
        while ((this.totalTableAreaHeight - this.tableNumberCol * this.perTableAreaHeight) / (this.tableNumberCol + 1) < 10) this.tableNumberCol--;
        this.tableColSpacing = (byte) ( (this.totalTableAreaHeight - this.tableNumberCol * this.perTableAreaHeight) / (this.tableNumberCol + 1));

        // Example: a 3 by 3 grid gives 9 tables per page, and 20 tables give 20/9 = 2 pages plus
        // one for the remaining 2, so 3.
        this.tablesPerPage = (byte) (this.tableNumberRow * this.tableNumberCol);
        this.pagesCounter = (byte) (this.hallData.getTCOUNT() / this.tablesPerPage);
        if ( (this.hallData.getTCOUNT() % this.tablesPerPage) != 0) this.pagesCounter++;
        screenBuffer = Image.createImage(this.getWidth(), this.getHeight());

        // repaint plus serviceRepaints asks for the welcome image to be painted before the sleep
        // starts, since the sleep holds this thread.
        paintWelcomeScreen();
        repaint();
        serviceRepaints();
        try { //欢迎画面显示2秒
            Thread.sleep(2000);
        } catch (Exception ex) {}

        // After the pause the grid replaces the welcome image in screenBuffer and the base
        // commands are added; seat commands come later from paintSelectedSeat.
        this.paintTableAndChair();
        this.addCommand(CMD_MENU);
        this.addCommand(CMD_CHAT);
        this.addCommand(CMD_ROOMLIST);
        this.addCommand(CMD_USERLIST);
        this.addCommand(CMD_INVITE);
        this.addCommand(CMD_EXIT);
        showMessage("");  //进入大厅后不显示任何提示信息
        repaint();
        // The listener is set last, after the status and commands are in place.
        setStatus((byte) 0);
        setCommandListener(this);
    }

    /**
     * Keys act only on the seat grid. selectedSeat[0] holds {table index, seat direction}; each
     * arrow moves through the seats of a table that exist in tablePlayer before moving to a
     * neighbouring table, and turns the page when the table index leaves the current page.
     */
    protected void keyPressed(int keyCode) {
        if (this.status != 0) return;
        // Right walks left, top, bottom, right, then the next table's left seat; a case that sets
        // an absent seat falls through to the next. Example: with only side seats (tablePlayer
        // 1,0,1,0), from the left seat it sets 1, then 3, then stops at 2.
        if (this.getGameAction(keyCode) == RIGHT) { //方向键：向右
            switch (this.hallData.selectedSeat[0][1]) {
                case 0:
                    this.hallData.setSelectedSeat(0, 1, (byte) 1);
                    if (HallData.tablePlayer[1] == 1) break;
                case 1:
                    this.hallData.setSelectedSeat(0, 1, (byte) 3);
                    if (HallData.tablePlayer[3] == 1) break;
                case 3:
                    this.hallData.setSelectedSeat(0, 1, (byte) 2);
                    if (HallData.tablePlayer[2] == 1) break;
                case 2:
                    // At the last table the key is ignored.
                    if (this.hallData.selectedSeat[0][0] + 1 > this.hallData.getTCOUNT() -1) return;
                    this.hallData.setSelectedSeat(0, 1, (byte) 0);
                    this.hallData.setSelectedSeat(0, 0, (byte) (this.hallData.selectedSeat[0][0] + 1));
                    break;
                default:
                    break;
            }
            // A move past the last index of the page advances one page and rebuilds the grid in
            // screenBuffer; moves within the page need only repaint, since the selection box is
            // drawn at paint time.
            if (this.hallData.selectedSeat[0][0] > (this.currentPage + 1) * this.tableNumberRow * this.tableNumberCol - 1) {
                this.currentPage++;
                paintTableAndChair();
            }
            repaint();
        }
        // Left mirrors right: right, bottom, top, left, then the previous table's right seat.
        if (this.getGameAction(keyCode) == LEFT) { //方向键：向左
            switch (this.hallData.selectedSeat[0][1]) {
                case 2:
                    this.hallData.setSelectedSeat(0, 1, (byte) 3);
                    if (HallData.tablePlayer[3] == 1) break;
                case 3:
                    this.hallData.setSelectedSeat(0, 1, (byte) 1);
                    if (HallData.tablePlayer[1] == 1) break;
                case 1:
                    this.hallData.setSelectedSeat(0, 1, (byte) 0);
                    if (HallData.tablePlayer[0] == 1) break;
                case 0:
                    if (this.hallData.selectedSeat[0][0] - 1 < 0) return;
                    this.hallData.setSelectedSeat(0, 1, (byte) 2);
                    this.hallData.setSelectedSeat(0, 0, (byte) (this.hallData.selectedSeat[0][0] - 1));
                    break;
                default:
                    break;
            }
            // Moving before the first index of the page goes back one page.
            if (this.hallData.selectedSeat[0][0] < this.currentPage * this.tableNumberRow * this.tableNumberCol) {
                this.currentPage--;
                paintTableAndChair();
            }
            repaint();
        }
        // Down goes from a top seat to the bottom seat of the same table when it exists, otherwise
        // to the table one grid row below (tableNumberRow indices on), arriving at its top seat
        // from top or bottom and keeping the direction from a side seat. Example: 3 tables across,
        // bottom seat of table 1 goes to the top seat of table 4.
        if (this.getGameAction(keyCode) == DOWN) { //方向键：向下
            switch (this.hallData.selectedSeat[0][1]) {
                case 1:
                    this.hallData.setSelectedSeat(0, 1, (byte) 3);
                    if (HallData.tablePlayer[3] == 1) break;
                case 3:
                    // Ignored when the table below would pass the last table.
                    if (this.hallData.selectedSeat[0][0] + this.tableNumberRow > this.hallData.getTCOUNT() - 1) return;
                    this.hallData.setSelectedSeat(0, 1, (byte) 1);
                    this.hallData.setSelectedSeat(0, 0, (byte) (this.hallData.selectedSeat[0][0] + this.tableNumberRow));
                    break;
                default:
                    if (this.hallData.selectedSeat[0][0] + this.tableNumberRow > this.hallData.getTCOUNT() - 1) return;
                    this.hallData.setSelectedSeat(0, 0, (byte) (this.hallData.selectedSeat[0][0] + this.tableNumberRow));
            }
            if (this.hallData.selectedSeat[0][0] > (this.currentPage + 1) * this.tableNumberRow * this.tableNumberCol - 1) {
                this.currentPage++;
                paintTableAndChair();
            }
            repaint();
        }
        // Up mirrors down: bottom seat to top seat, otherwise the table tableNumberRow indices
        // back, arriving at its bottom seat from top or bottom.
        if (this.getGameAction(keyCode) == UP) { //方向键：向上
            switch (this.hallData.selectedSeat[0][1]) {
                case 3:
                    this.hallData.setSelectedSeat(0, 1, (byte) 1);
                    if (HallData.tablePlayer[1] == 1) break;
                case 1:
                    if (this.hallData.selectedSeat[0][0] - this.tableNumberRow < 0) return;
                    this.hallData.setSelectedSeat(0, 1, (byte) 3);
                    this.hallData.setSelectedSeat(0, 0, (byte) (this.hallData.selectedSeat[0][0] - this.tableNumberRow));
                    break;
                default:
                    if (this.hallData.selectedSeat[0][0] - this.tableNumberRow < 0) return;
                    this.hallData.setSelectedSeat(0, 0, (byte) (this.hallData.selectedSeat[0][0] - this.tableNumberRow));
                    break;
            }
            if (this.hallData.selectedSeat[0][0] < this.currentPage * this.tableNumberRow * this.tableNumberCol) {
                this.currentPage--;
                paintTableAndChair();
            }
            repaint();
        }
    }

    /**
     * Only the page changes, to the one containing TID; selectedSeat is left as it is. Example: 9
     * tables per page and TID 20 give page 2.
     */
    public void moveToTable(int TID) { //快速移动至桌号TID指定的桌子前
        setCurrentPage((byte) (TID / (this.tableNumberCol * this.tableNumberRow)));
        setStatus((byte) 0);
        paintTableAndChair();
        repaint();
    }

    /**
     * messageAreaBuffer is copied into the bottom-right corner of screenBuffer on each paint, so
     * showMessage needs only a repaint. The selection box goes straight onto the display graphics,
     * not the buffer, so it is drawn afresh over a clean copy each time.
     */
    protected void paint(Graphics g) { //绘图。注意根据状态status的不同而不同。status=0代表桌椅界面，status=1代表聊天界面
        if (screenBuffer == null) return;
        Graphics bufferGraphics = screenBuffer.getGraphics();
        bufferGraphics.drawImage(messageAreaBuffer, this.screenBuffer.getWidth(), this.screenBuffer.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
        g.drawImage(screenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT); //将内存里面的图片画到屏幕上
        if (status == 0) paintSelectedSeat(g);
    }

    /**
     * Does nothing during an invitation so the prompt is not overwritten. Otherwise it repaints
     * the grid first; in status 0 that is all it does, and in status 1 it covers the table area
     * with the tiled background, a border and the chat history.
     */
    public void paintChat() {
        if (this.status == 2) return;
        this.paintTableAndChair();

        if (this.status == 1) {
            Graphics g = screenBuffer.getGraphics();
            // Tiles chatBg from the top-left across the whole table area.
            for (int i = 0; i < this.totalTableAreaHeight; i += chatBgImg.getHeight()) {
                for (int j = 0; j < this.totalTableAreaWidth; j += chatBgImg.getWidth()) {
                    g.drawImage(chatBgImg, j, i, Graphics.TOP | Graphics.LEFT); //将背景图在内存里画到screenBuffer上
                }
            }
            g.setColor(0, 0, 255);
            g.drawRect(0, 0, this.totalTableAreaWidth, this.totalTableAreaHeight);

            // Without history only the empty chat background is shown.
            Vector messageHistory=this.hallData.getChatHistory();
            if(messageHistory==null){repaint();return;}
            int nextRowStartY=5;
            for (int i=0;i<messageHistory.size();i++){
                String content=(String)messageHistory.elementAt(i);
                // A null entry stops drawing of it and of all later entries.
                if (content == null) return;
                g.setColor(0, 0, 0); //以下是对字符串进行分行处理
                Font font = g.getFont();
                int fontHeight=font.getHeight();
                char[] data=new char[content.length()];
                content.getChars(0, content.length(), data, 0);
                // Lines wrap at the canvas width less 4 pixels, starting 2 pixels in on the first
                // line of each message.
                int width = this.getWidth() - 4;
                int x = 2;
                int y = nextRowStartY;
                int lineWidth=0;
                int charWidth=0;
                for(int ccnt=0;ccnt < data.length;ccnt++) {
                    char ch = data[ccnt];
                    charWidth=font.charWidth(ch);
                    lineWidth+=charWidth;
                    // Wraps character by character once the running width passes the canvas width
                    // minus 4. The wrapped character starts the new line and takes its width.
                    if(lineWidth > width) {
                        // The character that overflowed begins the next line at x 0, and the
                        // running width restarts from its width.
                        y+=fontHeight;
                        lineWidth=charWidth;
                        x=0;
                    }
                    g.drawChar(ch,x,y,Graphics.TOP | Graphics.LEFT);
                    // The next character is drawn at the running line width.
                    x=lineWidth;
                }
                // The next message starts one line below the last line of this one; for example a
                // message wrapped to 3 lines from y 5 with a 13-pixel font leaves the next at 5 +
                // 3*13 = 44.
                nextRowStartY=y+fontHeight;
            }
            repaint();
        }
    }

    /**
     * The grid is repainted under the prompt, then tiled over; (TID+1) matches the 1-based numbers
     * drawn on the tables. Every command but accept and refuse is removed, so the user must answer
     * first.
     */
    public void paintInvite(String UCN, int TID) { //将当前状态保存到oldStatus（被邀请打断后要恢复），切换到邀请界面
        this.setOldStatus(this.status);
        setStatus((byte) 2);  
        this.paintTableAndChair();
        Graphics g = screenBuffer.getGraphics();

        for (int i = 0; i < this.totalTableAreaHeight; i += chatBgImg.getHeight()) {
            for (int j = 0; j < this.totalTableAreaWidth; j += chatBgImg.getWidth()) {
                g.drawImage(chatBgImg, j, i, Graphics.TOP | Graphics.LEFT); //将背景图在内存里画到screenBuffer上
            }
        }
        g.setColor(0, 0, 255);
        g.drawRect(0, 0, this.totalTableAreaWidth, this.totalTableAreaHeight);
        g.setColor(0, 0, 0);
        g.drawString("[" + UCN + "]邀请您加入第" + (TID+1) + "桌",
                    this.totalTableAreaWidth / 2, this.totalTableAreaHeight / 3, Graphics.HCENTER | Graphics.TOP);
        g.drawString("接受么？", this.totalTableAreaWidth / 2,
                    this.totalTableAreaHeight / 3 + g.getFont().getHeight(), Graphics.HCENTER | Graphics.TOP);
        this.addCommand(CMD_AGREEINVITE); //接受
        this.addCommand(CMD_REFUSEINVITE); //拒绝
        this.removeCommand(CMD_SITDOWN); //坐下 
        this.removeCommand(CMD_SENDTALK); //发送聊天信息
        this.removeCommand(CMD_STANDUP); //站起
        this.removeCommand(CMD_INVITE); //邀请
        this.removeCommand(CMD_CHAT); //显示聊天框
        this.removeCommand(CMD_CHATEXIT); //退出聊天框
        this.removeCommand(CMD_HANDSUP); //举手
        this.removeCommand(CMD_ROOMLIST); //房间列表
        this.removeCommand(CMD_USERLIST); //用户列表
        this.removeCommand(CMD_VIEWPLAYER);//查看某个位置上的用户的信息
        this.removeCommand(CMD_DOWNBY); //旁边观看
        this.removeCommand(CMD_EXIT); //退出
        repaint();
    }

    //绘制第i列第j行的桌子及其四周的椅子（按坐位上用户的性别和状态选择椅子图片），并写上桌号
    private void paintOneTableAndChair(byte i, byte j,int[][] status) {
        Graphics g = screenBuffer.getGraphics(); //首先获得内存中的图形对象
        //根据房间的实际区域绘图
        //计算此房间在屏幕上的位置与椅子的实际空间和房间的间距有关
        //内存中的屏幕坐标在y方向上是向下增长的，在x方向上是向右增长的,第一列第一行用0表示
        int thisTableAreaXStartPosition = this.perTableAreaWidth * i +this.tableRowSpacing * (i + 1);
        int thisTableAreaYStartPosition = this.perTableAreaHeight * j +this.tableColSpacing * (j + 1);
        int thisTableAreaXEndPosition = thisTableAreaXStartPosition + this.perTableAreaWidth;
        int thisTableAreaYEndPosition = thisTableAreaYStartPosition + this.perTableAreaHeight;

        //tableCentralXPosition,tableCentralYPosition为该桌子中心点在屏幕上的位置。
        //如果桌子左侧有坐位，则中心点右移一个椅子宽；如果上方有坐位，则下移半个椅子高
        int tableCentralXPosition = thisTableAreaXStartPosition + this.tableWidth / 2;
        if (HallData.tablePlayer[0] == 1) tableCentralXPosition += this.chairWidth;
        int tableCentralYPosition = thisTableAreaYStartPosition + this.tableHeight / 2;
        if (HallData.tablePlayer[1] == 1) tableCentralYPosition += this.chairHeight / 2;

        // Index within the page runs row by row, plus the page offset; for example a 3 by 3 grid,
        // page 1, i 2, j 1 gives 3 + 2 + 9 = 14, labelled 15.
        int tableID = j * this.tableNumberRow + i + this.currentPage * this.tableNumberRow * this.tableNumberCol;
        // Slots past the table total stay as plain background.
        if (tableID + 1 > this.hallData.getTCOUNT()) return; //超过桌子总数则返回

        //status[0][0]－－表示TID桌子的左侧坐位上是否有人
        //status[1][0]－－表示TID桌子的上方坐位上是否有人
        //status[2][0]－－表示TID桌子的右侧坐位上是否有人
        //status[3][0]－－表示TID桌子的下方坐位上是否有人
        //每个坐位的绘图区域为一个椅子宽高，通过剪切区域只显示椅子图片中对应的那一格
        if (status[1][0] != -1) { //上边----------------------------------------------------------------
            g.setClip(tableCentralXPosition - this.chairWidth / 2, thisTableAreaYStartPosition, this.chairWidth, this.chairHeight);
            String sexTemp=null;
            if(status[1][0]==1) sexTemp=hallData.getSex(status[1][1]);
            g.drawImage(this.chairImage, tableCentralXPosition - this.chairWidth / 2 -counterChairImageOffsetXBySexAndStatus((byte) 1,sexTemp,status[1][2]),
                                         thisTableAreaYStartPosition, Graphics.TOP | Graphics.LEFT);
        }
	    // The table is drawn after the top chair so it covers that chair's lower half.
	    g.setClip(tableCentralXPosition - this.tableWidth / 2, tableCentralYPosition - this.tableHeight / 2, this.tableWidth, this.tableHeight);
	    byte tableStatus=hallData.getTableStatus(tableID);
	    // Status 0 anchors the double-width image at its left edge, showing its left half; status
	    // 1 centres it on the clip's left edge, so its right half falls inside the clip. Other
	    // statuses leave the table undrawn.
	    switch(tableStatus){
	        case 0:
	            g.drawImage(this.tableImage, tableCentralXPosition - this.tableWidth / 2, tableCentralYPosition - this.tableHeight / 2,
                                             Graphics.TOP | Graphics.LEFT);
                break;
            case 1:
                g.drawImage(this.tableImage, tableCentralXPosition - this.tableWidth / 2, tableCentralYPosition - this.tableHeight / 2,
                                             Graphics.TOP | Graphics.HCENTER); //显示桌子图片的另一半
                break;
        }
        // The left chair fills the space before the table, vertically centred on it.
        if (status[0][0] != -1) { //左边-------------------------------------------------------------
            g.setClip(thisTableAreaXStartPosition, tableCentralYPosition - this.chairHeight / 2, this.chairWidth, this.chairHeight);
            String sexTemp=null;
            if(status[0][0]==1) sexTemp=hallData.getSex(status[0][1]);
            g.drawImage(this.chairImage, thisTableAreaXStartPosition -
                                         counterChairImageOffsetXBySexAndStatus((byte) 0, sexTemp,status[0][2]),
                                         tableCentralYPosition, Graphics.VCENTER | Graphics.LEFT);
        }
        // The right chair starts at the table's right edge.
        if (status[2][0] != -1) {  //右边--------------------------------------------------------------
            g.setClip(tableCentralXPosition + this.tableWidth/ 2, tableCentralYPosition - this.chairHeight / 2, this.chairWidth, this.chairHeight);
            String sexTemp=null;
            if(status[2][0]==1) sexTemp=hallData.getSex(status[2][1]);
            g.drawImage(this.chairImage, tableCentralXPosition + this.tableWidth / 2 -
                                         counterChairImageOffsetXBySexAndStatus((byte) 2, sexTemp,status[2][2]),
                                         tableCentralYPosition - this.chairHeight / 2, Graphics.TOP | Graphics.LEFT);
        }
        // The bottom chair overlaps the table's lower edge by half its height and is drawn over
        // it.
        if (status[3][0] != -1) {  //下边-------------------------------------------------------------
            g.setClip(tableCentralXPosition - this.chairWidth / 2, tableCentralYPosition + this.tableHeight/ 2 - this.chairHeight / 2,
                                               this.chairWidth, this.chairHeight);
            String sexTemp=null;
            if(status[3][0]==1) sexTemp=hallData.getSex(status[3][1]);
            g.drawImage(this.chairImage, tableCentralXPosition - this.chairWidth / 2 -
                                         counterChairImageOffsetXBySexAndStatus((byte) 3, sexTemp,status[3][2]),
                                         tableCentralYPosition + this.tableHeight / 2 - this.chairHeight / 2,
                                         Graphics.TOP | Graphics.LEFT);
        }
        //最后写上桌号(注意setClip不是相对图形对象本身，它是相对于整个屏幕的)
        g.setColor(0, 0, 255);
        // The number is clipped to this table's slot and anchored at its bottom-right corner.
        g.setClip(thisTableAreaXStartPosition, thisTableAreaYStartPosition, this.perTableAreaWidth, this.perTableAreaHeight);
        g.drawString( (tableID + 1) + "",
                     thisTableAreaXEndPosition, thisTableAreaYEndPosition, Graphics.BOTTOM | Graphics.RIGHT);
        // Restores a full-screen clip on this graphics object.
        g.setClip(0, 0, this.getWidth(), this.getHeight()); //恢复图形剪切
    }

    /**
     * Redoes the slot and centre maths of paintOneTableAndChair for the selected table, using its
     * index within the page; for example table 14 with 3 by 3 per page is index 5, column 2, row
     * 1.
     */
    private void paintSelectedSeat(Graphics g){
        byte tableNumber=(byte)(this.hallData.selectedSeat[0][0]%(this.tableNumberRow*this.tableNumberCol));
        int i=tableNumber%this.tableNumberRow;
        int j=tableNumber/this.tableNumberRow;

        int thisTableAreaXStartPosition = this.perTableAreaWidth * i +this.tableRowSpacing * (i + 1);
        int thisTableAreaYStartPosition = this.perTableAreaHeight * j +this.tableColSpacing * (j + 1);
        int tableCentralXPosition = thisTableAreaXStartPosition + this.tableWidth / 2;
        if (HallData.tablePlayer[0] == 1) tableCentralXPosition += this.chairWidth;
        int tableCentralYPosition = thisTableAreaYStartPosition + this.tableHeight / 2;
        if (HallData.tablePlayer[1] == 1) tableCentralYPosition += this.chairHeight / 2;

        // The dotted box is the chair frame's rectangle grown by 2 pixels on each side; the left
        // box sits one chair width before the table's left edge.
        switch(this.hallData.selectedSeat[0][1]){
            case 0:
                g.setColor(0,0,0);
                g.setStrokeStyle(Graphics.DOTTED);
                g.drawRect(tableCentralXPosition - this.tableWidth / 2-this.chairWidth-2,
                     tableCentralYPosition - this.chairHeight / 2-2,this.chairWidth+4,this.chairHeight+4);
                break;
            case 1:
                g.setColor(0,0,0);
                g.setStrokeStyle(Graphics.DOTTED);
                g.drawRect(tableCentralXPosition - this.chairWidth / 2-2,
                    tableCentralYPosition - this.tableHeight / 2-this.chairHeight/2-2,this.chairWidth+4,this.chairHeight+4);
                break;
            case 2:
                g.setColor(0,0,0);
                g.setStrokeStyle(Graphics.DOTTED);
                g.drawRect(tableCentralXPosition + this.tableWidth / 2-2,
                     tableCentralYPosition - this.chairHeight / 2-2,this.chairWidth+4,this.chairHeight+4);
                break;
            case 3:
                g.setColor(0,0,0);
                g.setStrokeStyle(Graphics.DOTTED);
                g.drawRect(tableCentralXPosition - this.chairWidth / 2-2,
                     tableCentralYPosition + this.tableHeight / 2 - this.chairHeight / 2-2,this.chairWidth+4,this.chairHeight+4);
                break;
        }
        // The command set follows the selected seat's occupant, and since this runs from paint it
        // is rebuilt after every seat-view repaint.
        int checkSeatUserResult=this.checkSeatUser(this.hallData.selectedSeat[0][0],this.hallData.selectedSeat[0][1]);
        if (checkSeatUserResult == -1) { //空位：只能坐下
            this.removeCommand(CMD_VIEWPLAYER);
            this.removeCommand(CMD_DOWNBY);
            this.removeCommand(CMD_STANDUP);
            this.removeCommand(CMD_HANDSUP);
            this.removeCommand(CMD_INVITE);
            this.addCommand(CMD_SITDOWN);
        }
        else if (checkSeatUserResult == this.hallData.getSID()) { //自己的座位：可站起或举手
            this.addCommand(CMD_STANDUP);
            this.addCommand(CMD_HANDSUP);
            this.removeCommand(CMD_VIEWPLAYER);
            this.removeCommand(CMD_DOWNBY);
            this.removeCommand(CMD_SITDOWN);
            this.removeCommand(CMD_INVITE);
        }
        else { //其他用户的座位
            this.removeCommand(CMD_HANDSUP);
            this.removeCommand(CMD_STANDUP);
            this.removeCommand(CMD_SITDOWN);
            this.addCommand(CMD_VIEWPLAYER);
            // Another user can be invited when ST is 1 or 2 and watched when ST is 3 or more; for
            // other values neither is added.
            byte st=this.hallData.getST(checkSeatUserResult);//在UserList中找到该用户，得到他的状态
            if(st==1||st==2)this.addCommand(CMD_INVITE);
            if(st>=3)this.addCommand(CMD_DOWNBY);
        }
    }
    
    /**
     * Clears only the table area, then draws every slot of the current page; paintOneTableAndChair
     * skips slots past the table total.
     */
    public void paintTableAndChair() {
        Graphics g = screenBuffer.getGraphics();
        g.setColor(12968768);  //背景色(197 227 64)
        g.fillRect(0, 0, this.totalTableAreaWidth, this.totalTableAreaHeight);
        for (byte j = 0; j < this.tableNumberCol; j++) {
            for (byte i = 0; i < this.tableNumberRow; i++) { //这里为绝对索引号
                paintOneTableAndChair(i, j,hallData.getTUser(j * this.tableNumberRow + i + this.currentPage * this.tableNumberRow * this.tableNumberCol));
            }
        }
    }


    /**
     * A missing picture is ignored and leaves screenBuffer as it was created.
     */
    private void paintWelcomeScreen() {
        Graphics g = screenBuffer.getGraphics();
        try {
            Image logoImage=Image.createImage("/resources/images/hall/loginWelcome.png");
            g.drawImage(logoImage,0,0,Graphics.TOP | Graphics.LEFT);
        } catch (Exception ex) {}
    }
    
    //如果TID桌子在当前页上，则重绘并返回true
    public boolean repaintOnSomeOneAction(int TID){
        // The page covers indices currentPage*tablesPerPage up to the next page's start minus 1,
        // for example 9 to 17 on page 1 of a 3 by 3 grid. During an invitation nothing is redrawn
        // into the buffer, yet the result is still true.
        if(this.currentPage*this.tableNumberRow*this.tableNumberCol<=TID&&(this.currentPage+1) * this.tableNumberRow * this.tableNumberCol - 1>=TID){
            switch (status) {
                case 0:
                    paintTableAndChair();
                    break;
                case 1:
                    paintChat();
                    break;
            }
            repaint();
            return true;
        }
    	return false;
	}
    
    public void sendInvite(int targetUserID) {
        try {
            // getMyTID of -1 is taken as not seated; the user is told to sit first instead of
            // sending.
            if (this.hallData.getMyTID() == -1) {
                showMessage("请先坐下！");
                return;
            }
            this.hallData.sendClientInviteCommand(targetUserID);
        } catch (Exception ex) {}
    }

    public synchronized void setCurrentPage(byte currentPage) {
        this.currentPage = currentPage;
    }

    public synchronized void setOldStatus(byte status) {
        this.oldStatus = status;
    }

    /**
     * status decides what paint, paintChat and keyPressed do, so the command set has to be changed
     * to match whenever it is set.
     */
    public synchronized void setStatus(byte status) {
        this.status = status;
    }

    /**
     * Status is set before painting so paintChat draws the chat overlay; seat commands stay off
     * because paintSelectedSeat only runs in status 0.
     */
    public void showChat() {
        setStatus((byte) 1);
        this.addCommand(CMD_SENDTALK);
        this.addCommand(CMD_CHATEXIT);
        this.removeCommand(CMD_SITDOWN);
        this.removeCommand(CMD_STANDUP);
        this.removeCommand(CMD_CHAT);
        paintChat();
    }

    //在屏幕底部的消息区显示提示信息
    public void showMessage(String message) {
        Graphics g = messageAreaBuffer.getGraphics();
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, messageAreaBuffer.getWidth(), messageAreaBuffer.getHeight());
        g.setColor(254, 233, 2);
        g.drawString(message,1,1,Graphics.TOP | Graphics.LEFT);
        g.setColor(255, 255, 255);
        g.drawRect(0, 0, this.messageAreaBuffer.getWidth() - 1, this.messageAreaBuffer.getHeight() - 1);
        repaint();
    }

    /**
     * Hands game start to the MIDlet, which must implement IHall like the other casts in this
     * class.
     */
    public void startGame() {
        ((IHall) midlet).startGame();
    }
}

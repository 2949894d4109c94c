/*
 * Singleton that holds the game hall's client state and exchanges commands with the server.
 * Outgoing commands are built as tagged strings and queued through DataProcessThread. Incoming
 * packets arrive in processData, which sends each hall command to a handler that updates the
 * session, the room list and the users of the current room, then asks HallCanvas or HallLoginForm
 * to redraw. Users live in three parallel arrays indexed by row, with userInfoMap mapping each SID
 * to its row and UCOUNT marking the last used row. getInstance must run first, because it loads
 * the stored RID; startDataProcessThread opens the link; and a successful SLOGIN must size the
 * user arrays before any other handler can index them.
 */
package com.mivaza.game.hall;

import com.mivaza.common.util.StringUtil;
import com.mivaza.game.common.net.DataProcessThread;
import com.mivaza.game.common.net.IDataPackageListener;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Implements IDataPackageListener so that DataProcessThread can hand every decoded packet to
 * processData.
 */
public class HallData implements IDataPackageListener {
  //----------------------------------------------------------------- Constant
  private static int GAMETYPE = 0;
  /**
   * Passed to DataProcessThread when the connection thread is created, and returned unchanged by
   * getServerIP and getServerPort.
   */
  private static String serverIP = "203.0.113.10";
  private static String serverPort = "7070";

  //桌子上各座位是否可用，1表示可用。
  public static byte[] tablePlayer = {1, 1, 1, 0};
  //用来记录RID。
  private static String RMS_NAME = "MivaZa_Hall_Lord_Data";
  /**
   * Upper bound on the number of lines addChat keeps; also used as the initial capacity of the
   * chat Vector.
   */
  public static byte chatHistoryNumber = 20;


  //----------------------------------------------------------------- Variable
  private int downByTargetUser = 0;
  /**
   * The single shared instance, created lazily by getInstance and also used by handlers that call
   * hallData instead of this.
   */
  private static HallData hallData = null;
  //游戏数据处理器。
  private IDataPackageListener gameDataProcessor = null;
  /**
   * Receives login progress and the login result; the SUCCESS and failure branches of doSLogin
   * call it without a null check, so it must be set before a login reply arrives.
   */
  private HallLoginForm hallLoginForm = null;
  /**
   * May be null while no hall screen exists; most handlers test it before they repaint or show a
   * message.
   */
  private HallCanvas hallCanvas = null;

  //服务器分配的SessionID。
  private int SID = 0;
  //用户在私有数据中记录的RID。
  private int RID = -1;

  //当前房间用户信息数组的容量。
  private int MUCOUNT = 0;
  //当前房间的桌子数。
  private byte TCOUNT = 0;
  //当前房间最后一个用户信息的下标，没有用户时为-1。
  private int UCOUNT = 0;
  //当前房间的用户信息，即ULIST。用户的SID为Key，值为用户信息数组的下标。
  private Hashtable userInfoMap = null;
  //当前房间用户信息的具体值。
  //TID：用户所在桌子的编号。
  private int[] userInfoIntArray = null;
  //DIR：用户所在座位的方向。
  //ST：用户的状态。0：未入座；1：等待；2：已经同意开始游戏；3：游戏开始；7：被拉让起座（不计入桌上用户）。
  private byte[][] userInfoByteArray = null;
  //UN：用户帐号；UCN：用户在游戏中的代号；SEX：用户的性别。
  private String[][] userInfoStringArray = null;
  //房间总数。
  private int RCOUNT = 0;
  //房间信息。
  //ID：房间编号。UC：当前房间人数。
  private int[][] roomInfoIntArray = null;
  //UN：房间名称。TY：房间类型标签。
  private String[][] roomInfoStringArray = null;
  //用户当前选择的座位，包括桌子编号和座位代号。
  public byte[][] selectedSeat = null;
  //当前游戏的聊天记录。
  private Vector chatHistory = null;
  //邀请自己玩游戏的用户SID号
  private int inviterSID = 0;

  /**
   * Created at most once by startDataProcessThread, which returns early while this is non-null;
   * close() shuts it down.
   */
  DataProcessThread dataProcessThread = null;


  //---------------------------------------------------- Instance Construction
  private HallData() {
  }

  /**
   * Synchronized so that two threads cannot both see null and build two instances; init runs only
   * for the call that creates the instance.
   */
  public static synchronized HallData getInstance() {
    if (hallData == null) {
      hallData = new HallData();
      // init runs before the instance is returned, so selectedSeat and userInfoMap are never null
      // for callers.
      hallData.init();
    }

    return hallData;
  }

  /**
   * Seeds the selected seat as table 0, seat 0, creates the SID-to-row map and loads the persisted
   * RID. Any failure here, such as a non-numeric record, is swallowed and leaves RID at -1, which
   * sendLoginCommand then sends as an empty RID element.
   */
  private void init() {
    //初始化用户选择座位。
    selectedSeat = new byte[1][2];
    // selectedSeat is allocated first because setSelectedSeat locks on that array and would fail
    // on null.
    this.setSelectedSeat(0, 0, (byte) 0);
    this.setSelectedSeat(0, 1, (byte) 0);

    //创建用户数据集合。
    userInfoMap = new Hashtable(40);

    //获取RMS中存储的用户数据。
    try {
      // The store is opened with create set to true, so on first run it exists but is empty, and
      // the record count check skips the parse.
      RecordStore rs = RecordStore.openRecordStore(RMS_NAME, true);
      if (rs.getNumRecords() > 0) {
        // Record 1 holds the RID as decimal text, written by the SUCCESS branch of doSLogin.
        this.setRID(Integer.parseInt(new String(rs.getRecord(1))));
      }
      
      // The store is closed once the read is done; the local reference is then dropped.
      rs.closeRecordStore();
      rs = null;
    } catch (Exception e) {
    }
  }

  /**
   * Once a processor is registered, every packet the hall does not consume is forwarded to it, and
   * SSTALK chat goes to it instead of the hall's chat history.
   */
  public void registerGameDataProcessor(IDataPackageListener gameDataProcessor) {
    this.gameDataProcessor = gameDataProcessor;
  }

  /**
   * A single thread serves every login; the early return keeps repeated logins from starting a
   * second reader on the same packets.
   */
  public void startDataProcessThread(IHall hall) {
    //一个线程服务所有登录：再开一个会重复处理同样的数据包。
    if (dataProcessThread != null) return;
    dataProcessThread = new DataProcessThread(
        HallData.serverIP, HallData.serverPort, hall);
    // The listener is set before start so that the first packet the thread reads already reaches
    // processData.
    dataProcessThread.setProcessListener(this);
    dataProcessThread.start();
  }

  /**
   * 心跳包命令。
   */
  public void sendCHeart() throws Exception {
    // Sends this client's SID as the heartbeat; doSHeart calls it each time the server sends its
    // own heartbeat.
    sendSocketCommand(
        new StringBuffer()
        .append("<BODY ID=CHEART><SID>")
        .append(this.getSID())
        .append("</SID></BODY>")
        .toString());
    // Like every sender here, it asks for garbage collection once the command string has been
    // queued.
    System.gc();
  }

  /**
   * 发送信息，统一使用该方法。
   */
  public static void sendSocketCommand(String command) throws Exception {
    // The single path for outgoing data: commands are queued on DataProcessThread, and any
    // exception goes back to the calling sender.
    DataProcessThread.addSendData(command);
  }

  /**
   * 登录命令。
   */
  public void sendLoginCommand(String UN, String UPWD) throws Exception {
    // RID -1, meaning nothing was stored on this device, is sent as an empty RID element;
    // otherwise the stored number is sent, for example <RID>5</RID>. GTYPE always carries
    // GAMETYPE.
    sendSocketCommand(
        new StringBuffer()
        .append("<BODY ID=CLOGIN>")
        .append("<USRCODE>")
        .append(UN)
        .append("</USRCODE>")
        .append("<USRPWD>")
        .append(UPWD)
        .append("</USRPWD>")
        .append("<GTYPE>")
        .append(GAMETYPE)
        .append("</GTYPE>")
        .append("<RID>")
        .append(RID == -1 ? "" : RID+"")
        .append("</RID>")
        .append("</BODY>")
        .toString());
    System.gc();
  }

  /**
   * 入座命令。
   */

  public void sendClientDownCommand() throws Exception {
    // TID and DIR come from selectedSeat[0][0] and selectedSeat[0][1], so the seat must be chosen
    // before calling; for example, table 3, seat 2 gives <TID>3</TID><DIR>2</DIR>. The table
    // password is always sent empty.
    sendSocketCommand(
        new StringBuffer()
        .append("<BODY id=CDown><SID>")
        .append(SID)
        .append("</SID><TID>")
        .append(selectedSeat[0][0])
        .append("</TID><DIR>")
        .append(selectedSeat[0][1])
        .append("</DIR><TPWD></TPWD>")
        .append("</BODY>")
        .toString());
    System.gc();
  }
  
  /**
   * 起座命令。
   */
  public void sendClientUPCommand() throws Exception {
    // The server answers with SUP, and doSUp then clears the user's table and seat.
    sendSocketCommand(
        new StringBuffer()
        .append("<BODY ID=CUP><SID>")
        .append(SID)
        .append("</SID></BODY>")
        .toString());
    System.gc();
  }  
  
  /**
   * 说话命令。
   * @param TALK String
   * @param DUSER int 为-1时不指定对话方
   * @throws Exception
   */
  public void sendClientSTalkCommand(String TALK, int DUSER) throws Exception{
    // DUSER -1 is sent as an empty element, so no particular receiver is named; any other value is
    // sent as its number.
    sendSocketCommand(
        new StringBuffer()
        .append("<BODY ID=CSTALK><SID>")
        .append(SID)
        .append("</SID><DUSER>")
        .append(DUSER == -1 ? "" : DUSER + "")
        .append("</DUSER>")
        .append("<TALK>")
        .append(TALK)
        .append("</TALK>")
        .append("</BODY>")
        .toString());
    System.gc();
  }  
  
  /**
   * 换房间命令。
   * @param RID int
   * @throws Exception
   */
  public void sendClientChangeRoomCommand(int RID) throws Exception{
    // The parameter hides the RID field, which is not changed here; the field is only updated when
    // the SCHANGEROOM reply reaches doSChangeRoom.
    sendSocketCommand(
        new StringBuffer()
        .append("<BODY ID=CCHANGEROOM><SID>")
        .append(SID)
        .append("</SID><RID>")
        .append(RID)
        .append("</RID>")
        .append("</BODY>")
        .toString());
    System.gc();
  }  
  
  /**
   * 同意游戏命令。
   */
  public void sendClientAgreePlayCommand() throws Exception{
    sendSocketCommand(
        new StringBuffer()
        .append("<BODY ID=CAGREEPLAY><SID>")
        .append(SID)
        .append("</SID></BODY>")
        .toString());
    System.gc();
  }  
  
  /**
   * 邀请命令。
   */
  public void sendClientInviteCommand(int SID) throws Exception{
    // The parameter hides the field: this.SID is this client's session, and the SID argument is
    // the invited user, sent as USRID.
    sendSocketCommand(
        new StringBuffer()
        .append("<BODY ID=CINVITE><SID>")
        .append(this.SID)
        .append("</SID>")
        .append("<USRID>")
        .append(SID)
        .append("</USRID></BODY>")
        .toString());
    System.gc();
  }  
  
  /**
   * 回复邀请命令。
   */
  public void sendClientAgreeInviteCommand(String result) throws Exception{
    // Looks up this client's own row through the SID field so that its seat direction can be sent
    // as SDIR; the own SID must already be in userInfoMap, or the null lookup result makes
    // intValue throw. USRID is the inviter recorded by the last SINVITE.
    int index =  ((Integer)userInfoMap.get(new Integer(SID))).intValue();
    
    sendSocketCommand(
        new StringBuffer()
        .append("<BODY ID=CAGREEINVITE><RESULT>")
        .append(result)
        .append("</RESULT><SID>")
        .append(SID)
        .append("</SID><USRID>")
        .append(inviterSID)//此处为发送邀请方SID
        .append("</USRID><SDIR>")
        .append(userInfoByteArray[index][0])
        .append("</SDIR>")
        .append("</BODY>")
        .toString());
    System.gc();
  }  
  
  /**
   * 客户端退出。
   */
  public void sendClientExitCommand() throws Exception{
    // Tells the server this session is leaving; the server sends SEXIT to the clients that must
    // drop the user.
    sendSocketCommand(
        new StringBuffer()
        .append("<BODY ID=CEXIT><SID>")
        .append(SID)
        .append("</SID></BODY>")
        .toString());
    System.gc();
  }  
  
  /**
   * 客户端拉让请求
   */
  public void sendClientDownByCommand(int DSID) throws Exception{
    // The command string is built first, and the target is then stored in downByTargetUser before
    // the command is queued.
    String command = new StringBuffer()
        .append("<BODY ID=CDOWNBY><SID>")
        .append(SID)
        .append("</SID><USRID>")
        .append(DSID)
        .append("</USRID></BODY>")
        .toString();
    this.setDownByTargetUser(DSID);
    sendSocketCommand(
        command);
    System.gc();
  } 
  
  //--------------------------------- Send Command(S) End -----------------------------
  public void processData(String CID, String data) {
    //为true时交给游戏数据处理器处理。
    boolean processed = true;
    //服务器心跳包命令。
    if(CID.equals("SHEART")){
      // Each hall command clears processed so that it is not forwarded as well. The tests are
      // separate ifs, but a CID can equal only one of the literals.
      processed = false;
      this.doSHeart(data);
    }

    //服务器登录命令。
    if(CID.equals("SLOGIN")){
      processed = false;
      this.doSLogin(data);
    }
    
    //服务器的入座命令。
    if(CID.equals("SDOWN")){
      processed = false;
      this.doSDown(data);
    }
    
    //服务器的起座命令。
    if(CID.equals("SUP")){
      processed = false;
      this.doSUp(data);
    }    
    
    //服务器的说话命令。
    //当没有游戏数据处理器时才处理。
    if(CID.equals("SSTALK")
       && gameDataProcessor == null){
      // Chat is handled here only while no game processor is registered; once one is registered,
      // processed stays true and SSTALK goes to the game.
      processed = false;
      this.doSSTalk(data);
    }    
    
    //服务器的换房命令。
    if(CID.equals("SCHANGEROOM")){
      processed = false;
      this.doSChangeRoom(data);
    }        
    
    //服务器同意开始游戏命令。
    if(CID.equals("SAGREEPLAY")){
      processed = false;
      this.doSAgreePlay(data);
    }  
    
    //服务器开始游戏命令。
    if(CID.equals("SPLAY")){
      processed = false;
      this.doSPlay(data);
    }  
    
    //服务器邀请命令。
    if(CID.equals("SINVITE")){
      processed = false;
      this.doSInvite(data);
    }  
    
    //服务器回复邀请命令。
    if(CID.equals("SAGREEINVITE")){
      processed = false;
      this.doSAgreeInvite(data);
    }  
    
    //服务器通知退出命令。
    if(CID.equals("SEXIT")){
      processed = false;
      this.doSExit(data);
    }
    
    //服务器拉让命令。
    if(CID.equals("SDOWNBY")){
      // doSDownBy returns false only when it has shown a RESULT message on the canvas; in every
      // other case the packet also goes to the game processor.
      processed = this.doSDownBy(data);
    }
    
    //服务器因为被拉让起桌的用户退出命令。
    if(CID.equals("SBYUSEREXIT")){
      // processed is left true, so after the user is reset locally the packet is also forwarded to
      // the game processor, or logged when none is registered.
      this.doSByUserExit(data);
    }
    if(CID.equals("SENDPLAY")){
      processed = false;
      this.doSEndPlay(data);
    }
    
    // Packets still marked as unprocessed go to the game processor; when none is registered, they
    // are only reported on the console and then dropped.
    if (processed) {
      if (this.gameDataProcessor == null) {
        System.out.println("Game data processor has not been register." +
                           "Command(ID:"+CID+") can not been processed.");
      }
      else{
        this.gameDataProcessor.processData(CID, data);
      }
    }
  }

  /**
   * 服务器心跳包处理。
   */
  private void doSHeart(String data) {
    // Answers each server heartbeat with a client heartbeat; send errors are swallowed so that the
    // dispatch in processData continues.
    try {
      sendCHeart();
    } catch (Exception ex) {
      //心跳包返回失败，忽略。
    }
  }

  /**
   * 其它用户退出命令。
   * 当被起走的用户退出。
   */
  private void doSByUserExit(String data) {
    // The reset goes through the singleton to resetUserStatus, which sets the user's table to -1,
    // the seat to -1 and the state to 0; an SID that is not in the map makes it throw.
    int SID = Integer.parseInt(StringUtil.getCommandItem(data,
        "SID"));
    
    //旁观者离开该桌：站立，不在任何桌位
    hallData.resetUserStatus(SID);
    
  }  
  
  /**
   * 服务器的登录命令。
   */
  private void doSLogin(String data) {
    // The menu is hidden first, whatever kind of SLOGIN this turns out to be.
    if (this.hallLoginForm != null) {
      this.hallLoginForm.hideMenuWhenLogin();
    }

    String result = StringUtil.getCommandItem(data,
                                              "RESULT");

    // A missing RESULT marks a broadcast about another user's login; that user is appended as a
    // new row of the current room.
    if (result == null) {
      //结果为null表示有其他用户登录，需加入该用户信息。

      //ULIST		#{r}	新登录的用户数据体：
      String ULIST = StringUtil.getCommandItem(data,
                                               "ULIST");
      //SID		#{r}	数字型，sessionID
      int userSID = Integer.parseInt(StringUtil.getCommandItemParameterValue(
          ULIST, "SID"));
      // UCOUNT is raised before writing so that it points at the new row: with rows 0 to 4 in use,
      // UCOUNT goes from 4 to 5, the SID maps to 5 and every column of row 5 is filled. Room
      // remains only while UCOUNT + 1 < MUCOUNT.
      setUCount(UCOUNT + 1);
      userInfoMap.put(new Integer(userSID), new Integer(UCOUNT));

      //TID		#{r}	数字型
      setUserInfoIntArray(UCOUNT, Integer.parseInt(StringUtil.getCommandItemParameterValue( ULIST, "TID")));      
      //DIR		#{r}	字符型
      setUserInfoByteArray(UCOUNT, 0, Byte.parseByte(StringUtil.getCommandItemParameterValue( ULIST, "DIR")));
      //ST		#{r}	字符型。用户状态。
      setUserInfoByteArray(UCOUNT, 1, Byte.parseByte(StringUtil.getCommandItemParameterValue( ULIST, "ST")));

      //UN	#{r}	用户帐号
      setUserInfoStringArray(UCOUNT, 0, StringUtil.getCommandItemParameterValue( ULIST, "UN"));
      //UCN	#{r}	用户代号
      setUserInfoStringArray(UCOUNT, 1, StringUtil.getCommandItemParameterValue( ULIST, "UCN"));
      //SEX	#{r}	用户性别。
      setUserInfoStringArray(UCOUNT, 2, StringUtil.getCommandItemParameterValue( ULIST, "SEX"));

      // The notice uses column 1 of the string row, the UCN.
      if (this.hallCanvas != null) {
        this.hallCanvas.showMessage("[用户" + this.userInfoStringArray[UCOUNT][1] +
                                    "已登录]");
      }
    }
    else {
      // The success path runs in a fixed order: SID, room count and room list, RID persistence,
      // user array capacity, table count, the user list, and finally loginSuccessful. The gauge
      // moves through 10, 50 and 100.
      if(result.equals("SUCCESS")){
        this.hallLoginForm.setLoginGaugeValue(10);
        
        //成功登录服务器。
        //SID	#{r}	数字型，sessionID
        this.setSID(Integer.parseInt(StringUtil.getCommandItem(data,
            "SID")));
        
        //RCOUNT		#{r}	房间总数。
        this.setRCount(Integer.parseInt(StringUtil.getCommandItem(data,
            "RCOUNT")));
        
        // Room rows hold [ID, UC] in the int array and [UN, TY] in the string array; the getR*
        // lookups search column 0 of the int array.
        roomInfoIntArray = new int[RCOUNT][2];
        roomInfoStringArray = new String[RCOUNT][2];
        //RLIST		#{r}	房间信息。包含多条房间数据体，用";"分隔。该房间数据体为： 
        //ID #{r}	房间编号
        //UN	#{r}	房间名称
        //TY	#{r}	房间类型
        //UC #{r}	房间当前人数
        String[] roomInfoArray = StringUtil.split(';',
                                                  StringUtil.getCommandItem(data,
            "RLIST"));
        // Each ';'-separated entry in RLIST fills row i, and each value is found by its key inside
        // the entry.
        for(int i = 0; i < roomInfoArray.length; i++){
          String roomInfo = roomInfoArray[i];
          
          roomInfoIntArray[i][0] = Integer.parseInt(StringUtil.getCommandItemParameterValue(roomInfo, "ID"));
          roomInfoIntArray[i][1] = Integer.parseInt(StringUtil.getCommandItemParameterValue(roomInfo, "UC"));
          roomInfoStringArray[i][0] = StringUtil.getCommandItemParameterValue(roomInfo, "UN");
          roomInfoStringArray[i][1] = StringUtil.getCommandItemParameterValue(roomInfo, "TY");
        }

        //读取服务器下发的RID。
        int serverRID = Integer.parseInt(StringUtil.getCommandItem(data,
            "RID"));
        //如果服务器下发的RID不等于手机端所保存的RID，替代手机端的RID。
        if (serverRID != this.RID) {
          //将处理后的数据赋给用户类成员
          this.setRID(serverRID);
          
          //将数据存入RMS
          try {
            // The new RID is stored as decimal text. Record 1 is overwritten when the store has
            // records; otherwise addRecord creates the first record, which init later reads back
            // as record 1.
            String RID_STRING = RID+ "";

            byte[] data_RID_STRING = RID_STRING.getBytes();

            RecordStore rs = RecordStore.openRecordStore(RMS_NAME, true);

            // The inner finally closes the store even when the write throws; the outer catch then
            // swallows the error, so login continues with the RID already updated in memory.
            try {
              if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data_RID_STRING, 0,
                             data_RID_STRING.length);
              }
              else {
                rs.addRecord(data_RID_STRING, 0, data_RID_STRING.length);
              }
            }
            finally {
              //写入失败时也关闭记录库。
              rs.closeRecordStore();
            }
            rs = null;
          }
          catch (Exception e) {
          }          
          
        }//end if
        
        // Rooms and RID are done; the user arrays for the current room are sized next.
        this.hallLoginForm.setLoginGaugeValue(50);
        
        //MUCOUNT		#{r}	当前房间用户信息数组的容量
        this.setMUCount(Integer.parseInt(StringUtil.getCommandItem(data,
            "MUCOUNT")));
        // Every row starts with table -1, meaning no table, until the user list fills it in.
        userInfoIntArray = new int[MUCOUNT];
        for(int i=0; i<userInfoIntArray.length; i++){
          userInfoIntArray[i] = -1;
        }
        userInfoByteArray = new byte[MUCOUNT][2];
        userInfoStringArray = new String[MUCOUNT][3];

        //TCOUNT		#{r}	当前房间的桌子数
        this.setTCount(Byte.parseByte(StringUtil.getCommandItem(data,
            "TCOUNT")));

        //ULIST		#{r}	当前房间的用户。包含多条用户数据体，用";"分隔。该用户数据体为：
        //重新登录时替换上次登录的用户信息。
        userInfoMap.clear();
        // UCOUNT starts at -1 and rises once per listed user, so n users leave it at n - 1; an
        // empty list keeps it at -1, meaning no users.
        setUCount(-1);
        // Replaces the user rows of any earlier login; row i follows the order of the users in
        // ULIST.
        String[] userInfo_ULIST = StringUtil.split(';', StringUtil.getCommandItem(data, "ULIST"));
        for(int i=0; i<userInfo_ULIST.length; i++){
          String userDataItem = userInfo_ULIST[i];
          
          //SID		#{r}	数字型，sessionID
          int userSID = Integer.parseInt(StringUtil.getCommandItemParameterValue( userDataItem, "SID"));
          // The map entry is made before the row is filled, so the row number always equals the
          // loop index.
          userInfoMap.put(new Integer(userSID), new Integer(i));

          //TID		#{r}	数字型
          setUserInfoIntArray(i, Integer.parseInt(StringUtil.getCommandItemParameterValue( userDataItem, "TID")));
          //DIR		#{r}	字符型
          setUserInfoByteArray(i, 0, Byte.parseByte(StringUtil.getCommandItemParameterValue( userDataItem, "DIR")));
          //ST		#{r}	字符型。用户状态。
          setUserInfoByteArray(i, 1, Byte.parseByte(StringUtil.getCommandItemParameterValue( userDataItem, "ST")));

          //UN	#{r}	用户帐号
          setUserInfoStringArray(i, 0, StringUtil.getCommandItemParameterValue( userDataItem, "UN"));
          //UCN	#{r}	用户代号
          setUserInfoStringArray(i, 1, StringUtil.getCommandItemParameterValue( userDataItem, "UCN"));
          //SEX	#{r}	用户性别。
          setUserInfoStringArray(i, 2, StringUtil.getCommandItemParameterValue( userDataItem, "SEX"));          

          setUCount(UCOUNT + 1);
        }

        // The full gauge stays on screen for one second before loginSuccessful; the sleep also
        // holds up the packet thread for that time.
        this.hallLoginForm.setLoginGaugeValue(100);
        try{
          Thread.sleep(1000);
        }catch(Exception e){}
        this.hallLoginForm.loginSuccessful();
      }
      else{
        //登录失败。显示相关信息。
        String reason = StringUtil.getCommandItem(data,
                                                  "REASON");
        
        // On failure the form item at index 2, when the form has one, is removed before the reason
        // is shown and the menu is restored.
        if(this.hallLoginForm.size() >= 3){
          this.hallLoginForm.delete(2);
        }
        this.hallLoginForm.showError("登录失败：", reason);
        this.hallLoginForm.reshowMenu();
      }
    }
  }

  /**
   * 服务器的入座命令。
   */
  private void doSDown(String data) {
    // A RESULT means the seat request was refused; only the message is shown, and no user state
    // changes.
    String result = StringUtil.getCommandItem(data,
                                              "RESULT");
    if (result != null) {
      if (this.hallCanvas != null) this.hallCanvas.showMessage(result);
      return;
    }    
    
    //SID	#{r}	数字型
    Integer SID = Integer.valueOf(StringUtil.getCommandItem(data,
        "SID"));
    // The user seated by the server must already be in the current room's map.
    int userArrayIndex = ((Integer) userInfoMap.get(SID)).intValue();
    
    // The old table is kept so that, if needed, the table the user left can be repainted.
    int oriTID = userInfoIntArray[userArrayIndex];
    
    //TID		#{r}	数字型
    setUserInfoIntArray(userArrayIndex, Integer.parseInt(StringUtil.getCommandItem(data,
        "TID")));      
    //DIR		#{r}	字符型
    setUserInfoByteArray(userArrayIndex, 0, Byte.parseByte(StringUtil.getCommandItem(data,
        "DIR")));
    //ST：等待。
    setUserInfoByteArray(userArrayIndex, 1, (byte)1);

    // The new table is repainted first; when that call returns false and the sitter is not this
    // client, the previous table is repainted instead.
    if(this.hallCanvas != null){
      if (!this.hallCanvas.repaintOnSomeOneAction(userInfoIntArray[userArrayIndex])){
        //是自己坐，无需刷新。
        if(SID.intValue() != this.SID){
          this.hallCanvas.repaintOnSomeOneAction(oriTID);
        }
      }
    }
  }  
  
  /**
   * 服务器的起座命令。
   */
  private void doSUp(String data) {
    //SID	#{r}	数字型
    Integer SID = Integer.valueOf(StringUtil.getCommandItem(data,
        "SID"));
    // The row is reset to no table, no seat and state 0, as in resetUserStatus. The repaint uses
    // the TID from the packet because the row's own TID has already been cleared.
    int userArrayIndex = ((Integer) userInfoMap.get(SID)).intValue();
    
    //TID		#{r}	数字型
    setUserInfoIntArray(userArrayIndex, -1);      
    //DIR		#{r}	字符型
    setUserInfoByteArray(userArrayIndex, 0, (byte)-1);
    //ST		#{r}	字符型。用户状态。
    setUserInfoByteArray(userArrayIndex, 1, (byte)0);    

    if(this.hallCanvas != null){
      this.hallCanvas.repaintOnSomeOneAction(Integer.parseInt(StringUtil.getCommandItem(data,
        "TID")));
    }
  }     
  
  /**
   * 服务器的说话命令。
   */
  private void doSSTalk(String data) {
    // The text is stored newest first by addChat before the chat area is redrawn.
    String TALK = StringUtil.getCommandItem(data,
                                              "TALK");
    
    this.addChat(TALK);

    if(this.hallCanvas != null){
      this.hallCanvas.paintChat();
    }
  }

  /**
   * 服务器换房命令。
   */
  private void doSChangeRoom(String data) {
    // No SID means this is the reply to this client's own room change; an SID means it is a notice
    // about another user entering or leaving.
    String SID = StringUtil.getCommandItem(data, "SID");
    if(SID == null){
      String result = StringUtil.getCommandItem(data,
                                                "RESULT");
      // A RESULT reports a refused change; the current room's data is left untouched.
      if (result != null) {
        if(this.hallCanvas != null){
          this.hallCanvas.showMessage(result);
        }
        return;
      }    

      //MUCOUNT		#{r}	当前房间用户信息数组的容量。
      setMUCount(Integer.parseInt(StringUtil.getCommandItem(data,
            "MUCOUNT")));
      
      // The old rows and the map are released and garbage collection is requested before the new
      // arrays are allocated, so old and new arrays are not both held at the same time.
      userInfoIntArray = null;
      userInfoByteArray = null;
      userInfoStringArray = null;
      userInfoMap.clear();
      System.gc();
      
      // The new arrays use the capacity sent for the room being entered, so they can be smaller or
      // larger than before.
      userInfoIntArray = new int[MUCOUNT];
      userInfoByteArray = new byte[MUCOUNT][2];
      userInfoStringArray = new String[MUCOUNT][3];
      //TCOUNT		#{r}	当前房间的桌子数
      setTCount(Byte.parseByte(StringUtil.getCommandItem(data,
            "TCOUNT")));
      
      //RID		#{r}	当前房间号
      this.setRID(Integer.parseInt(StringUtil.getCommandItem(data,
          "RID")));
      
      //ULIST		#{r}	当前房间的用户。包含多条用户数据体，用";"分隔。该用户数据体为：
      setUCount(-1);
      // The RID above is changed in memory only, not written to the record store. The user list is
      // then rebuilt as in the login path, with UCOUNT ending at the number of users minus one.
      String[] userInfo_ULIST = StringUtil.split(';', StringUtil.getCommandItem(data, "ULIST"));
      for(int i=0; i<userInfo_ULIST.length; i++){
        String userDataItem = userInfo_ULIST[i];
        
        //SID		#{r}	数字型，sessionID
        int userSID = Integer.parseInt(StringUtil.getCommandItemParameterValue( userDataItem, "SID"));
        userInfoMap.put(new Integer(userSID), new Integer(i));

        //TID		#{r}	数字型
        setUserInfoIntArray(i, Integer.parseInt(StringUtil.getCommandItemParameterValue( userDataItem, "TID")));
        //DIR		#{r}	字符型
        setUserInfoByteArray(i, 0, Byte.parseByte(StringUtil.getCommandItemParameterValue( userDataItem, "DIR")));
        //ST		#{r}	字符型。用户状态。
        setUserInfoByteArray(i, 1, Byte.parseByte(StringUtil.getCommandItemParameterValue( userDataItem, "ST")));

        //UN	#{r}	用户帐号
        setUserInfoStringArray(i, 0, StringUtil.getCommandItemParameterValue( userDataItem, "UN"));
        //UCN	#{r}	用户代号
        setUserInfoStringArray(i, 1, StringUtil.getCommandItemParameterValue( userDataItem, "UCN"));
        //SEX	#{r}	用户性别。
        setUserInfoStringArray(i, 2, StringUtil.getCommandItemParameterValue( userDataItem, "SEX"));          

        setUCount(UCOUNT + 1);
      }
      
      // The canvas is rebuilt for the new room before the seat is reset and the tables are drawn.
      if(this.hallCanvas != null){
        this.hallCanvas.init();
      }
      
      //此处将座位恢复为0。
      this.setSelectedSeat(0, 0, (byte)0);
      // The selected seat goes back to table 0, seat 0, so a later sit command does not send a
      // seat from the old room.
      this.setSelectedSeat(0, 1, (byte)0);
      
      //对部分界面元素进行刷新。
      if(this.hallCanvas != null){
        // Tables and chairs are redrawn for the new room, and the message line is cleared.
        this.hallCanvas.paintTableAndChair();
        this.hallCanvas.showMessage("");
      }      
    }
    else {
      //处理他人信息
      int SRID = Integer.parseInt(StringUtil.getCommandItem(data, "SRID"));
      // Autoboxing turns the parsed SID into an Integer, which removeUserRow later turns back into
      // an int.
      Integer userSID = Integer.parseInt(StringUtil.getCommandItem(data, "SID"));
      
      
      // When SRID equals this room's RID, the user left this room; any other SRID means the user
      // has come into this room from elsewhere.
      if(SRID == RID){
        //有用户离开当前房间。
        int index = ((Integer)userInfoMap.get(new Integer(userSID))).intValue();
        
        // The table and UCN are read before removeUserRow overwrites this row with the last row.
        int willToTable = userInfoIntArray[index];
        String willLeaveUCN = userInfoStringArray[index][1];
        //将数组末尾的信息移动到将删除的位置即可。
        removeUserRow(index, userSID.intValue());
        
        if(this.hallCanvas != null){
          this.hallCanvas.repaintOnSomeOneAction(willToTable);
          this.hallCanvas.showMessage("[用户" + willLeaveUCN +
                                        "走了]");
        }        
      }
      else{
        //走进来的用户
        String ULIST = StringUtil.getCommandItem(data, "ULIST");
        // The arriving user is appended at UCOUNT + 1, just like another user's login in doSLogin.
        int userSID1 = Integer.parseInt(StringUtil.getCommandItemParameterValue(
            ULIST, "SID"));
        setUCount(UCOUNT + 1);
        userInfoMap.put(new Integer(userSID1), new Integer(UCOUNT));

        setUserInfoIntArray(UCOUNT, Integer.parseInt(
            StringUtil.getCommandItemParameterValue(ULIST,
                                                    "TID")));
        setUserInfoByteArray(UCOUNT, 0, Byte.parseByte(
            StringUtil.getCommandItemParameterValue(ULIST,
                                                    "DIR")));
        setUserInfoByteArray(UCOUNT, 1, Byte.parseByte(
            StringUtil.getCommandItemParameterValue(ULIST,
                                                    "ST")));

        //UN	#{r}	用户帐号
        setUserInfoStringArray(UCOUNT, 0, StringUtil.getCommandItemParameterValue(ULIST, "UN"));
        //UCN	#{r}	用户代号
        setUserInfoStringArray(UCOUNT, 1, StringUtil.getCommandItemParameterValue(ULIST, "UCN"));
        //SEX	#{r}	用户性别。
        setUserInfoStringArray(UCOUNT, 2, StringUtil.getCommandItemParameterValue(ULIST, "SEX"));             
        
        if(this.hallCanvas != null){
          this.hallCanvas.showMessage("[用户" + userInfoStringArray[UCOUNT][1] +
                                        "来了]");
        }
      }
    }
  } 
  
  /**
   * 同意开始游戏命令。
   */
  private void doSAgreePlay(String data){
    //SID		#{r}	数字型
    Integer SID = Integer.parseInt(StringUtil.getCommandItem(data,
      "SID"));
    // State 2 means the user has agreed to start; only that user's table is repainted.
    int userArrayIndex = ((Integer)userInfoMap.get(new Integer(SID))).intValue();
    
    //ST：已同意开始。
    setUserInfoByteArray(userArrayIndex, 1, (byte)2);      
    
    if (this.hallCanvas != null) {
      this.hallCanvas.repaintOnSomeOneAction(userInfoIntArray[userArrayIndex]);
    } 
  }
  
  /**
   * 服务器开始游戏命令。
   * @param data String
   */
  private void doSPlay(String data){
    // Set when this client sits at the table that starts, so that the game is started after the
    // repaint.
    boolean self = false;
    
    //TID		#{r}	字符型。桌号。
    int tid = Integer.parseInt(StringUtil.getCommandItem(data,
      "TID"));

    // getTUser returns one entry per seat as {flag, SID, state}, where flag -1 is an unavailable
    // seat, 0 an empty one and 1 an occupied one.
    int[][] tablePlayer = this.getTUser(tid);

    for (int i = 0; i < tablePlayer.length; i++) {
      // Unavailable and empty seats are skipped, so only seated users are moved to state 3,
      // playing.
      if (tablePlayer[i][0] == -1 ||
          tablePlayer[i][0] == 0) {
        continue;
      }

      int sid = tablePlayer[i][1];
      if (sid == this.SID) {
        self = true;
      }

      // Each seated user's row is found through the map; the SID in the seat entry came from the
      // map's keys, so the lookup always succeeds.
      setUserInfoByteArray( ( (Integer) userInfoMap.get(new Integer(sid)))
                           .intValue(),
                           1, (byte) 3);
    }

    if (this.hallCanvas != null) {
      this.hallCanvas.repaintOnSomeOneAction(tid);
      if (self) {
        //如果当前游戏桌子上有自己，则开始游戏。        
        this.hallCanvas.startGame();
      }
    }
  }   
  
  /**
   * 服务器邀请命令。
   * @param data String
   */
  private void doSInvite(String data){
    //USRID		#{r}	数字型，对方sessionID
    int USRID = Integer.parseInt(StringUtil.getCommandItem(data,
        "USRID"));
    // The inviter's SID is kept so that sendClientAgreeInviteCommand can later name the inviter in
    // its reply.
    this.setInviterSID(USRID);

    //TID		#{r}	数字型
    int TID = Integer.parseInt(StringUtil.getCommandItem(data,
        "TID"));

    //邀请人的用户代号
    int srcArrayIndex = (Integer) userInfoMap.get(new Integer(USRID));
    // The name shown in the invite is column 1 of the inviter's row.
    String UN = userInfoStringArray[srcArrayIndex][1];
    
    if(this.hallCanvas != null){
      // The canvas gets the inviter's name and the table number the invite is for.
      this.hallCanvas.paintInvite(UN, TID);
    }    
  }    
  
  /**
   * 服务器处理同意邀请命令。
   * @param data String
   */
  private void doSAgreeInvite(String data){
    // RESULT NO names the user who refused, and SOMEONE means the table is full; any other RESULT
    // value is ignored. With no RESULT, the accepted invite seats the user.
    String result = StringUtil.getCommandItem(data,
        "RESULT");
    if (result != null) {
      if (result.equals("NO")) {
        int USRID = Integer.parseInt(StringUtil.getCommandItem(data,
            "USRID"));
        // USRID is the user who refused; their name is shown in the refusal message.
        int srcArrayIndex = (Integer) userInfoMap.get(new Integer(USRID));
        String UN = userInfoStringArray[srcArrayIndex][1];
        
        if(this.hallCanvas != null){
          this.hallCanvas.showMessage(UN + "拒绝了您的邀请！");
        }
      }
      
      if(result.equals("SOMEONE")){
        if(this.hallCanvas != null){
          this.hallCanvas.showMessage("桌子人已满，无法接受邀请！");
        }        
      }
    }
    else{
      //SID	#{r}	数字型，sessionID
      int SID = Integer.parseInt(StringUtil.getCommandItem(data, "SID"));
      //TID		#{r}	数字型
      int TID = Integer.parseInt(StringUtil.getCommandItem(data, "TID"));
      //DIR		#{r}	字符型
      byte DIR = Byte.parseByte(StringUtil.getCommandItem(data, "DIR"));
      
      // The user's old table is kept before the new table, seat and state 1 (waiting) are written.
      int srcArrayIndex = (Integer) userInfoMap.get(new Integer(SID));
      int willToTable = userInfoIntArray[srcArrayIndex];
      
      // These writes go straight to the arrays, without taking the per-array locks the setter
      // methods use.
      userInfoIntArray[srcArrayIndex] = TID;
      userInfoByteArray[srcArrayIndex][0] = DIR;
      userInfoByteArray[srcArrayIndex][1] = 1;
      
      // When the seated user is this client, the canvas moves to the new table; otherwise the new
      // table is repainted, or the old one when that call returns false.
      if( SID == this.SID && this.hallCanvas != null){
        this.hallCanvas.moveToTable(TID);
      }
      else{
        if(this.hallCanvas != null){
          if(!this.hallCanvas.repaintOnSomeOneAction(TID)){
            //本地刷新
            this.hallCanvas.repaintOnSomeOneAction(willToTable);
          }
        }
      }
    }
  }  
  
  /**
   * 处理退出命令。
   * @param data String
   */
  private void doSExit(String data){
    //SID	#{r}	数字型
    int SID = Integer.parseInt(StringUtil.getCommandItem(data, "SID"));
    
    //寻找要删去的用户的数组下标。
    
    Integer srcArrayIndexI = (Integer) userInfoMap.get(new Integer(SID));
    // An exit for an SID that is not in this room is ignored, unlike the other handlers, which
    // assume the SID is known.
    if(srcArrayIndexI == null){
      return;
    }
    int srcArrayIndex = srcArrayIndexI;
    // The table and UCN are read before the row is overwritten by removeUserRow.
    int willToTable = userInfoIntArray[srcArrayIndex];
    String willLeaveUCN = userInfoStringArray[srcArrayIndex][1];
    
    //将数组末尾的信息移动到将删除的位置即可。
    removeUserRow(srcArrayIndex, SID);
    
    if(this.hallCanvas != null){
      this.hallCanvas.repaintOnSomeOneAction(willToTable);
      this.hallCanvas.showMessage("[用户" + willLeaveUCN +
                                  "走了]");

      this.hallCanvas.repaintOnSomeOneAction(willToTable);
    }
    
  }
  
  /**
   * 将末尾的用户信息连同其映射移到被删除用户的位置。
   */
  private void removeUserRow(int index, int SID) {
    // Removes a row by moving the last row into its place. For example, with UCOUNT 4, removing
    // row 1 of SID 77 while SID 90 sits in row 4: row 4 is copied into row 1, row 4 gets fresh
    // empty arrays, 90 maps to 1, 77 is removed, and UCOUNT becomes 3. When the removed row is
    // itself the last one, lastSID is the removed SID, and the remove after the put deletes it.
    Integer lastSID = null;
    // Finds the SID whose row is UCOUNT by scanning the whole map, since the map only goes from
    // SID to row.
    for (Enumeration keys = userInfoMap.keys(); keys.hasMoreElements(); ) {
      Integer key = (Integer) keys.nextElement();
      if (((Integer) userInfoMap.get(key)).intValue() == UCOUNT) lastSID = key;
    }
    setUserInfoIntArray(index, userInfoIntArray[UCOUNT]);
    // The byte and string rows are moved by reference, so the last row then gets new arrays;
    // otherwise both rows would share one array.
    setUserInfoByteArray(index, userInfoByteArray[UCOUNT]);
    setUserInfoStringArray(index, userInfoStringArray[UCOUNT]);
    setUserInfoByteArray(UCOUNT, new byte[2]);
    setUserInfoStringArray(UCOUNT, new String[3]);
    userInfoMap.put(lastSID, new Integer(index));
    // The remove must come after the put; in the reverse order, removing the last row would add
    // the removed SID back.
    userInfoMap.remove(new Integer(SID));
    setUCount(UCOUNT - 1);
  }

  /**
   * 处理拉让返回信息操作。
   * @param data String
   * @return boolean
   * <p>true代表继续交给游戏数据处理器处理</p>
   */
  private boolean doSDownBy(String data){
    // Returns false only when RESULT is present and a canvas exists to show it on. When RESULT is
    // present but there is no canvas, the USRID check below still runs.
    String result = StringUtil.getCommandItem(data,
        "RESULT");
    String SID = StringUtil.getCommandItem(data, "SID");
    String remoteSID = StringUtil.getCommandItem(data, "USRID");
    
    if(result != null && this.hallCanvas != null){
      this.hallCanvas.showMessage(result);
      return false;
    }

    // With USRID present, user SID is moved to USRID's table and given state 7. getTUser leaves
    // state 7 users off the seats, so they only watch.
    if(remoteSID != null){
      int USRID = Integer.parseInt(StringUtil.getCommandItem(data, "USRID"));
      
      int SIDInt = Integer.parseInt(SID);
      
      setUserInfoIntArray(((Integer) userInfoMap.get(new Integer(SIDInt)))
                          .intValue(),
                          this.getTID(USRID));

      this.setUserST(SIDInt, (byte)7);
      
      // When the moved user is this client, the game screen is started.
      if(SIDInt == this.getSID()){
        this.hallCanvas.startGame();
      }
      
      return true;
    }   
    
    return true;
  }  
  
  /**
   * 处理结束游戏命令。
   * @param data String
   * @return boolean
   */
  private boolean doSEndPlay(String data){
    //TID		#{r}	数字型
    int TID = Integer.parseInt(StringUtil.getCommandItem(data, "TID"));
    // Only occupied seats (flag 1) are reset to no table, no seat and state 0; the seat entries
    // are read before any row changes.
    int[][] gameUser = hallData.getTUser(TID);
    for (byte i = 0; i < gameUser.length; i++) {
      if (gameUser[i][0] != 1) {
        continue;
      }
  
      int sid = gameUser[i][1];
      int srcArrayIndex = ( (Integer) userInfoMap.get(new Integer(sid))).
          intValue();
      setUserInfoIntArray(srcArrayIndex, -1);
      setUserInfoByteArray(srcArrayIndex, 0, (byte)-1);    
      setUserInfoByteArray(srcArrayIndex, 1, (byte)0);    
    }    

    // Polls every 500 ms until a canvas is registered, so the packet thread stays blocked until
    // setHallCanvas is called.
    while (hallCanvas == null) { //等待HallCanvas实例化完成
      try {
        Thread.sleep(500);
      }
      catch (Exception e) {}
    }
    hallCanvas.repaintOnSomeOneAction(TID);
    
    // processData ignores this return value.
    return true;
  }
  
  /**
   * These scalar setters lock on this instance, the same lock used by getInstance's class-level
   * lock only when called from there.
   */
  public synchronized void setSID(int s) {
    this.SID = s;
  }

  public synchronized void setRID(int r) {
    this.RID = r;
  }

  public synchronized void setMUCount(int mC) {
    this.MUCOUNT = mC;
  }

  public synchronized void setTCount(byte tc) {
    this.TCOUNT = tc;
  }

  public synchronized void setUCount(int uc) {
    this.UCOUNT = uc;
  }

  /**
   * Whole-array setters lock on the incoming array, while element setters lock on the array
   * currently held; neither uses the lock the synchronized methods take on this.
   */
  public void setUserInfoIntArray(int[] array) {
    synchronized (array) {
      this.userInfoIntArray = array;
    }
  }

  /**
   * The element setters lock on the array they write into.
   */
  public void setUserInfoIntArray(int pos, int val) {
    synchronized (userInfoIntArray) {
      this.userInfoIntArray[pos] = val;
    }
  }

  public void setUserInfoByteArray(byte[][] array) {
    synchronized (array) {
      this.userInfoByteArray = array;
    }
  }

  /**
   * Replaces a whole row by reference; removeUserRow relies on this to move a row and then give
   * the emptied row new arrays.
   */
  public void setUserInfoByteArray(int pos, byte[] val) {
    synchronized (userInfoByteArray) {
      this.userInfoByteArray[pos] = val;
    }
  }

  public void setUserInfoByteArray(int pos1, int pos2, byte val) {
    synchronized (userInfoByteArray) {
      this.userInfoByteArray[pos1][pos2] = val;
    }
  }

  public void setUserInfoStringArray(String[][] array) {
    synchronized (array) {
      this.userInfoStringArray = array;
    }
  }

  public void setUserInfoStringArray(int pos, String[] val) {
    synchronized (userInfoStringArray) {
      this.userInfoStringArray[pos] = val;
    }
  }

  public void setUserInfoStringArray(int pos1, int pos2, String val) {
    synchronized (userInfoStringArray) {
      this.userInfoStringArray[pos1][pos2] = val;
    }
  }

  public synchronized void setRCount(int r) {
    this.RCOUNT = r;
  }

  /**
   * Same locking pattern as the user arrays: the incoming array when the whole array is replaced,
   * the current one when an element is written.
   */
  public void setSelectedSeat(byte[][] arr) {
    synchronized (arr) {
      this.selectedSeat = arr;
    }
  }

  public void setSelectedSeat(int pos, byte[] val) {
    synchronized (selectedSeat) {
      this.selectedSeat[pos] = val;
    }
  }

  public void setSelectedSeat(int pos1, int pos2, byte val) {
    synchronized (selectedSeat) {
      this.selectedSeat[pos1][pos2] = val;
    }
  }

  /**
   * Holds the SID of the last user who invited this client; it is overwritten by every SINVITE.
   */
  public void setInviterSID(int inviterSID) {
    this.inviterSID = inviterSID;
  }  
  
  /**
   * Writes only the state column; an SID that is not in the map makes the unboxing throw.
   */
  public synchronized void setUserST(int SID, byte ST){
    int index = ((Integer)userInfoMap.get(new Integer(SID))).intValue();
    userInfoByteArray[index][1] = ST;    
  }
  
  /**
   * Puts a user back to standing: table -1, seat -1, state 0 (not seated).
   */
  public synchronized void resetUserStatus(int SID){
    int index = ((Integer)userInfoMap.get(new Integer(SID))).intValue();
    setUserInfoIntArray(index, -1);
    setUserInfoByteArray(index, 0, (byte)-1);
    setUserInfoByteArray(index, 1, (byte)0);    
  }  

  /**
   * The getters hand out the live arrays, so callers see later changes and can change them too.
   */
  public int[][] getRoomInfoIntArray() {
    return roomInfoIntArray;
  }

  public String[][] getRoomInfoStringArray() {
    return roomInfoStringArray;
  }

  public int getRID() {
    return this.RID;
  }
  
  public String getCurrentRName(){
    return this.getRName(RID);
  }
  
  /**
   * Searches the ID column for the room and returns a copy of its name; an unknown room id throws
   * a RuntimeException.
   */
  public String getRName(int rid){
    for(int i=0; i<roomInfoIntArray.length; i++){
      if(roomInfoIntArray[i][0] == rid){
        return new String(roomInfoStringArray[i][0]);
      }
    }
    
    throw new RuntimeException("Room can not been found.");
  }
  
  /**
   * Returns the UC column, the user count of the room, by the same linear search as getRName.
   */
  public int getRUC(int rid){
    for(int i=0; i<roomInfoIntArray.length; i++){
      if(roomInfoIntArray[i][0] == rid){
        return roomInfoIntArray[i][1];
      }
    }
    
    throw new RuntimeException("Room can not been found.");
  }
  
  public int getCurrentRUC(){
    return this.getRUC(RID);
  }  
  
  /**
   * Returns a copy of the TY column, the room type label, found by the same search.
   */
  public String getRRU(int rid){
    for(int i=0; i<roomInfoIntArray.length; i++){
      if(roomInfoIntArray[i][0] == rid){
        return new String(roomInfoStringArray[i][1]);
      }
    }
    
    throw new RuntimeException("Room can not been found.");
  }
  
  public String getCurrentRRU(){
    return new String(this.getRRU(this.RID));
  } 
  
  public int getRCOUNT(){
    return this.RCOUNT;
  }
  
  public String getServerIP(){
    return HallData.serverIP;
  }
  
  public String getServerPort(){
    return HallData.serverPort;
  }
  
  public int getSID() {
    return this.SID;
  }

  /**
   * Unlike a raw map lookup, an unknown SID gives a RuntimeException with a message instead of a
   * failed unboxing; column 0 is UN.
   */
  public String getUN(int SID) {
    Integer userArrayIndex = (Integer) userInfoMap.get(new Integer(SID));
    
    if(userArrayIndex == null){
      throw new RuntimeException("User can not been found.");
    }    
    
    return new String(userInfoStringArray[userArrayIndex.intValue()][0]);
  }
  
  public String getMyUN(){
    return this.getUN(this.SID);
  }

  /**
   * Column 1 of the user's string row, the UCN.
   */
  public String getUCN(int SID) {
    Integer userArrayIndex = (Integer) userInfoMap.get(new Integer(SID));
    
    if(userArrayIndex == null){
      throw new RuntimeException("User can not been found.");
    }    
    
    return new String(userInfoStringArray[userArrayIndex.intValue()][1]);
  }
  
  public String getMyUCN(){
    return this.getUCN(this.SID);
  }

  /**
   * Column 2 of the user's string row, the SEX value.
   */
  public String getSex(int SID) {
    Integer userArrayIndex = (Integer) userInfoMap.get(new Integer(SID));
    
    if(userArrayIndex == null){
      throw new RuntimeException("User can not been found.");
    }    
    
    return new String(userInfoStringArray[userArrayIndex.intValue()][2]);
  }
  
  /**
   * Column 0 of the user's byte row is the seat direction, or -1 while standing.
   */
  public byte getDIR(int SID) {
    Integer userArrayIndex = (Integer) userInfoMap.get(new Integer(SID));
    
    if(userArrayIndex == null){
      throw new RuntimeException("User can not been found.");
    }
    
    return userInfoByteArray[userArrayIndex.intValue()][0];
  } 
  
  public byte getMyDIR(){
    return this.getDIR(this.getSID());
  }
  
  /**
   * Column 1 of the user's byte row is the state: 0 not seated, 1 waiting, 2 agreed, 3 playing, 7
   * moved aside.
   */
  public byte getST(int SID){
    Integer userArrayIndex = (Integer) userInfoMap.get(new Integer(SID));
    
    if(userArrayIndex == null){
      throw new RuntimeException("User can not been found.");
    }    
    
    return userInfoByteArray[userArrayIndex.intValue()][1];
  } 
  
  public byte getMyST(){
    return this.getST(this.SID);
  } 
  
  /**
   * 通过用户唯一识别码获取该用户所在桌子编号。如果该用户不存在，抛出RuntimeException。
   * @param SID int
   * @return int
   */
  public int getTID(int SID){
    // Returns -1 for a user who is not at any table.
    Integer userArrayIndex = (Integer) userInfoMap.get(new Integer(SID));

    if (userArrayIndex == null) {
      throw new RuntimeException("User can not been found.");
    }
    
    return userInfoIntArray[userArrayIndex.intValue()];
  }  
  
  public int getMyTID(){
    return this.getTID(this.getSID());
  }  

  public String getMySex() {
    return this.getSex(SID);
  }
  
  public byte getTCOUNT(){
    return this.TCOUNT;
  }
  
  public int getMUCOUNT(){
    return this.MUCOUNT;
  }
  
  /**
   * 获取指定桌子上的用户。被拉让起座（ST为7）的用户不计入。
   * @param tableID int
   * @return int[][]
   * <p>二维数组。第一项为4个座位。第二项为3个元素：第一个元素为-1表示该座位不可用，0表示座位空，1表示有人坐。
   * <p>第二和第三个元素表示：用户的SID和用户在该游戏桌子上的状态</p>
   * </p>
   */
  public int[][] getTUser(int tableID){
    // Each seat starts as {-1, -1, -1}; seats that tablePlayer marks 1 become empty (flag 0), so
    // with {1,1,1,0} seats 0 to 2 start empty and seat 3 stays unavailable. For example, SID 55 at
    // this table in seat 1 with state 2 makes entry 1 equal {1, 55, 2}.
    int[][] mappedUserInfo = {
                             { -1, -1, -1},
                             { -1, -1, -1},
                             { -1, -1, -1},
                             { -1, -1, -1},
    }; //假设游戏中不超过4个人。
    
    // tablePlayer is static and public, so changing it changes which seats every table reports as
    // available.
    for(byte gameTableSeatIndex = 0; gameTableSeatIndex < mappedUserInfo.length; gameTableSeatIndex++){
      if(tablePlayer[gameTableSeatIndex] == 1){
        mappedUserInfo[gameTableSeatIndex][0] = 0;
      }
    }    
    
    Enumeration keys = userInfoMap.keys(); 
    while(keys.hasMoreElements()){
      Integer userSID = (Integer)keys.nextElement();
      int userArrayIndex = ((Integer)userInfoMap.get(userSID)).intValue();
      
      if(userInfoIntArray[userArrayIndex] == tableID){
        // State 7 users are counted at the table but are left off the seats.
        if(userInfoByteArray[userArrayIndex][1] == 7){
          //是被踢出桌子的观众
          continue;
        }
        
        // A seat direction outside 0 to 3 matches no case and is ignored; a user in seat 3 still
        // marks it occupied, even though tablePlayer starts it unavailable.
        switch(userInfoByteArray[userArrayIndex][0]){
          case 0:{
            mappedUserInfo[0][0] = 1;
            mappedUserInfo[0][1] = userSID;
            mappedUserInfo[0][2] = userInfoByteArray[userArrayIndex][1];
            break;
          }
          case 1:{
            mappedUserInfo[1][0] = 1;
            mappedUserInfo[1][1] = userSID;
            mappedUserInfo[1][2] = userInfoByteArray[userArrayIndex][1];
            break;
          }
          case 2:{
            mappedUserInfo[2][0] = 1;
            mappedUserInfo[2][1] = userSID;
            mappedUserInfo[2][2] = userInfoByteArray[userArrayIndex][1];
            break;
          }
          case 3:{
            mappedUserInfo[3][0] = 1;
            mappedUserInfo[3][1] = userSID;
            mappedUserInfo[3][2] = userInfoByteArray[userArrayIndex][1];
            break;
          }
        }
      }
    }
    
    return mappedUserInfo;
  }  
  
  /**
   * Returns 1 when any occupied seat has state 3 or more, meaning a game is running there, and 0
   * otherwise, including for an empty table.
   */
  public byte getTableStatus(int tableID){
    byte returnValue = 0;
    
    int[][] tablePlayerInfo = hallData.getTUser(tableID);
    for(byte i = 0; i < tablePlayerInfo.length; i++){
      if(tablePlayerInfo[i][0] == 1){
        if(tablePlayerInfo[i][2] >= 3){//大于等于3表示有人正在游戏
          returnValue = 1;
          break;
        }
      }
    }
    
    return returnValue;
  }

  /**
   * The array has one entry per map key, in the Hashtable's enumeration order, which follows
   * neither rows nor arrival order.
   */
  public int[] getAllUserSID() {
    int[] SID_INFO = new int[userInfoMap.size()];
    
    Enumeration keys = userInfoMap.keys(); 
    int index = 0;
    while(keys.hasMoreElements()){
      Integer userSID = (Integer)keys.nextElement();
      SID_INFO[index] = userSID.intValue();
      ++index;
    }
    
    return SID_INFO;
  }
  
  /**
   * Gives the row number for an SID, or throws a RuntimeException when the SID is unknown.
   */
  public int getUserIndex(int SID){
    Integer userArrayIndex = (Integer)userInfoMap.get(new Integer(SID));
    if(userArrayIndex == null){
      throw new RuntimeException("User can not been found.");
    }    
    
    return userArrayIndex.intValue();
  }  

  /**
   * Must be set before a login reply arrives, since doSLogin uses it in its success and failure
   * branches.
   */
  public void setHallLoginForm(HallLoginForm hallLoginForm) {
    this.hallLoginForm = hallLoginForm;
  }

  /**
   * Setting this ends the wait in doSEndPlay; setting it to null makes handlers skip their
   * repaints.
   */
  public void setHallCanvas(HallCanvas hallCanvas) {
    this.hallCanvas = hallCanvas;
  }

  public Vector getChatHistory() {
    return chatHistory;
  }

  /**
   * 添加一条聊天记录。
   */
  public void addChat(String chat) {
    // The Vector is created on the first call with capacity chatHistoryNumber. With the limit 20,
    // a 21st line removes the element at index 19 and then inserts the new line at index 0, so the
    // size stays 20 and the newest line is first.
    if (chatHistoryNumber != -1 && this.chatHistory == null) { //只有当“聊天历史条数不等于-1”时才真正有存储历史条数的功能。
      this.chatHistory = new Vector(chatHistoryNumber);
    }

    //Vector中有条数限制，需要先在末尾删除相应的条数然后再添加一条，从而保证聊天历史条数的存在。
    if (this.chatHistory.size() >= chatHistoryNumber) {
      this.chatHistory.removeElementAt(this.chatHistory.size() - 1);
    }

    this.chatHistory.insertElementAt(chat, 0);
  }

  /**
   * The canvas is destroyed and its reference cleared so that handlers skip repaints; the chat
   * Vector is emptied but kept for reuse.
   */
  public void releaseHallCanvasResources() {
    if(this.hallCanvas != null){
      this.hallCanvas.destoryHallCanvas();
    }
    this.hallCanvas = null;

    if (this.chatHistory != null) {
      this.chatHistory.removeAllElements();
    }
    System.gc();
  }

  /**
   * Needs startDataProcessThread to have run. The thread field is not cleared, so a later
   * startDataProcessThread call returns without starting a new thread.
   */
  public void close(){
    this.releaseHallCanvasResources();
    this.dataProcessThread.close();
  }

  /**
   * The user named in the last sendClientDownByCommand, or 0 if none has been sent.
   */
  public int getDownByTargetUser() {
    return downByTargetUser;
  }

  public void setDownByTargetUser(int downByTargetUser) {
    this.downByTargetUser = downByTargetUser;
  }

}

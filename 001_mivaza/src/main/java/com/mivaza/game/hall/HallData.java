/*
 * Keeps the client-side state of a game hall: the own user's SID, the room list, and the users of
 * the current room with each one's table, seat and status. It updates that state from server
 * commands. DataProcessThread hands each command to processData, which picks a doS handler by
 * command ID. The handlers read fields with StringUtil, change the per-user rows reached through
 * userInfoMap, and ask HallCanvas or HallLoginForm to repaint or show messages. Commands not
 * handled here go on to a registered game processor. The send methods build tagged command strings
 * and queue them through DataProcessThread, and the one shared instance comes from getInstance.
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
 * Implements IDataPackageListener so DataProcessThread can call processData with each command's ID
 * and body.
 */
public class HallData implements IDataPackageListener {

    /**
     * Created lazily by getInstance; doSByUserExit, doSEndPlay and getTableStatus reach the data
     * through this field, which holds the same object as this.
     */
    private static HallData hallData = null;

    /**
     * Host and port are handed, as strings, to the single DataProcessThread created in
     * startDataProcessThread.
     */
    private static String serverIP = "203.0.113.10";
    private static String serverPort = "7070";

    /**
     * Game type sent with the login command.
     */
    private static int GAMETYPE = 1;

    /**
     * Created once by startDataProcessThread, which returns early while this is set, and closed in
     * close after the canvas is released.
     */
    DataProcessThread dataProcessThread;

    /**
     * Most handlers skip painting while this is null but still update the user rows, so the data
     * stays current without a canvas; doSEndPlay instead waits until one is set.
     */
    private HallCanvas hallCanvas = null;

    /**
     * Set through setHallLoginForm; doSLogin drives its progress gauge, its success call and its
     * error display.
     */
    private HallLoginForm hallLoginForm = null;

    /**
     * Record store whose record 1 holds the RID of the last room entered, as decimal text;
     * doSLogin writes it and init reads it back.
     */
    private static String RMS_NAME = "MivaZa_Hall_TableTennis_Data";

    //The UserInfo's userInfoIntArray,userInfoByteArray and userInfoStringArray's 's length.
    private int MUCOUNT;
    /**
     * The number of table in current room.
     */
    private byte TCOUNT;
    /**
     * Indexed by DIR 0..3. getTUser reports directions 0 and 2 as empty seats (flag 0) and the
     * others as absent (flag -1) unless a user actually sits there.
     */
    public static byte[] tablePlayer = new byte[]{1, 0, 1, 0};//1 marks a seat of the table that can hold a player
    /**
     * List contained all users in this room.Array's length is MUCOUNT.
     * Update when login,exit,up,down etc.
     * userInfoIntArray[SID'index]={TID}
     */
    private int[] userInfoIntArray;
    /**
     * List contained all users in this room.Array's length is MUCOUNT.
     * Update when login,exit,up,down etc.
     * userInfoByteArray[SID'index]={DIR,ST}.
     */
    private byte[][] userInfoByteArray;
    /**
     * List contained all users in this room.Array's length is MUCOUNT.
     * Update when login,exit,up etc.CDOWN and SDOWN excluded.
     * userInfoStringArray[SID'index]={UN,UCN,SEX}
     */
    private String[][] userInfoStringArray;
    /**
     * Number of rooms from the login reply; it sizes both roomInfo arrays.
     */
    private int RCOUNT;
    /**
     * One row per room: [0] is the room ID that getRName, getRRU and getRUC match against, and [1]
     * is the UC field that getRUC returns.
     */
    private int[][] roomInfoIntArray;
    /**
     * Parallel to roomInfoIntArray: [0] holds the UN field that getRName returns, and [1] the TY
     * field that getRRU returns.
     */
    private String[][] roomInfoStringArray;

    /**
     * SID named in the last sendClientDownByCommand; doSAgreeInvite leaves it untouched.
     */
    private int downByTargetUser = 0;

    /**
     * A single row {TID, DIR} that sendClientDownCommand sends. init creates it and a room change
     * resets it to {0, 0}.
     */
    public byte[][] selectedSeat;

    //The chat history, its capacity is chatHistoryNumber.
    private Vector chatHistory;
    /**
     * Chat capacity. addChat creates the Vector only once this is no longer -1, so it must be set
     * before the first chat line arrives.
     */
    public static byte chatHistoryNumber = -1;
    //Current room info
    private int SID;//the current user's SID
    /**
     * -1 means no room is known; init may replace it with the RID saved by an earlier login.
     */
    private int RID;//current room's RID

    private int UCOUNT;//index of the last user row, -1 when there is none
    private int inviterSID;//store the inviter,for when he is refusing

    /**
     * When set, this receives every command the hall does not consume. It also receives SSTALK,
     * SBYUSEREXIT, and SDOWNBY unless doSDownBy returned false.
     */
    private IDataPackageListener gameDataProcessor = null;

    /**
     * Maps a user's SID, boxed as Integer, to that user's row in the three userInfo arrays. The
     * handlers keep one key for each row from 0 to UCOUNT.
     */
    private Hashtable userInfoMap;

    /**
     * Only getInstance calls this. It sets defaults only; init then creates selectedSeat and
     * userInfoMap, which most methods dereference.
     */
    private HallData() {
        hallCanvas = null;
        //Set default room info value.
        SID = 0;
        RID = -1;
        MUCOUNT = 0;
        TCOUNT = 0;
        // Starts at 0 rather than -1; a login or room change sets it to -1 before filling rows.
        UCOUNT = 0;

        userInfoMap = null;
        userInfoIntArray = null;
        userInfoByteArray = null;
        userInfoStringArray = null;

        RCOUNT = 0;

        roomInfoIntArray = null;
        roomInfoStringArray = null;

        selectedSeat = null;

        chatHistory = null;

        inviterSID = 0;

        dataProcessThread = null;
    }

    /**
     * Add a chat historyMessage to the existing chat historyMessage.
     *
     * @param content String
     */
    public void addChat(String content) {
        if (chatHistoryNumber != -1 && this.chatHistory == null) {
            this.chatHistory = new Vector(chatHistoryNumber);
        }

        // Keeps at most chatHistoryNumber entries, newest at index 0. With capacity 3 and entries
        // [c, b, a], adding d drops a, the last element, and gives [d, c, b].
        if (this.chatHistory.size() >= chatHistoryNumber) {
            this.chatHistory.removeElementAt(this.chatHistory.size() - 1);
        }
        this.chatHistory.insertElementAt(content, 0);
    }

    /**
     * Releases the canvas and clears chat before stopping the network thread. The thread field
     * stays set, so a later startDataProcessThread returns without creating a new thread.
     */
    public void close() {
        releaseHallCanvasResources();
        dataProcessThread.close();
    }

    private void doSAgreeInvite(String dataPackage) {
        // A RESULT field marks the answer delivered to the inviter. NO shows a message naming the
        // refusing user, found through USRID; SOMEONE reports a full table; any other value does
        // nothing.
        String result = StringUtil.getCommandItem(dataPackage, "RESULT");
        if (result != null) {
            //If result means failure
            if (result.equals("NO")) {
                int USRID = Integer.parseInt(StringUtil.getCommandItem(dataPackage, "USRID"));
                int userInfoArrayIndex = ( (Integer) userInfoMap.get(new Integer(USRID))).intValue();
                String userUCN = userInfoStringArray[userInfoArrayIndex][1];
                if (hallCanvas != null) {
                    hallCanvas.showMessage(userUCN + "拒绝了您的邀请！");
                }
            }
            if (result.equals("SOMEONE")) {
                if (hallCanvas != null) {
                    hallCanvas.showMessage("桌子人已满，无法接受邀请！");
                }
            }
        }
        else {
            // Without RESULT, the package says user SID now sits at table TID in direction DIR.
            // The row gets status 1, the same status doSDown gives a seated user.
            int SIDTemp = Integer.parseInt(StringUtil.getCommandItem(dataPackage, "SID"));
            int TIDTemp = Integer.parseInt(StringUtil.getCommandItem(dataPackage, "TID"));
            byte DIRTemp = Byte.parseByte(StringUtil.getCommandItem(dataPackage, "DIR"));

            //更新userInfo里的对应Item.Set the target user's TID,DIR and status.
            //Do not use hallData's some methods because I need get old TID.
            //Do not refresh the downByTargetUser variable
            int userInfoArrayIndex = ( (Integer) userInfoMap.get(new Integer(SIDTemp))).intValue();
            // The old TID is read before the row is overwritten, so the table the user left can
            // still be repainted below.
            int userOldTID = userInfoIntArray[userInfoArrayIndex];
            userInfoIntArray[userInfoArrayIndex] = TIDTemp;
            userInfoByteArray[userInfoArrayIndex][0] = DIRTemp;
            userInfoByteArray[userInfoArrayIndex][1] = 1;

            // The own user is moved to the new table. For anyone else, the new table is repainted
            // first and the old one only when that call returns false.
            if (SIDTemp == this.SID) {
                if (hallCanvas != null) {
                    hallCanvas.moveToTable(TIDTemp);
                }
            }
            else {
                if (hallCanvas != null) {
                    if ( (hallCanvas.repaintOnSomeOneAction(TIDTemp)) == false) {
                        hallCanvas.repaintOnSomeOneAction(userOldTID);
                    }
                }
            }
        }
    }

    private void doSAgreePlay(String dataPackage) {
        int SIDTemp = Integer.parseInt(StringUtil.getCommandItem(dataPackage, "SID"));

        //更改userInfo里对应User的ST。
        int userInfoArrayIndex = (Integer) userInfoMap.get(new Integer(SIDTemp));
        // Sets status 2 for the user named by SID, then repaints the table recorded in that user's
        // row.
        this.setUserInfoByteArray(userInfoArrayIndex, 1, (byte) 2);

        if (hallCanvas != null) {
            hallCanvas.repaintOnSomeOneAction(userInfoIntArray[userInfoArrayIndex]);
        }
    }

    private void doSByUserExit(String dataPackage) {
        int SIDTemp = Integer.parseInt(StringUtil.getCommandItem(dataPackage, "SID"));
        //The watcher leaves the table: standing, at no table and no seat.
        hallData.resetUserStatus(SIDTemp);
    }

    private void doSChangeRoom(String dataPackage) {
        //Check the first root element 'BODY' whether has 'SID' attribute
        String strSID = StringUtil.getCommandItem(dataPackage, "SID");
        // No SID at body level means this is the reply to this user's own CCHANGEROOM. A RESULT in
        // it is shown as a message and the current room data is left unchanged.
        if (strSID == null) {
            //The current user has changed the room.
            String result = StringUtil.getCommandItem(dataPackage, "RESULT");
            if (result != null) {
                if (hallCanvas != null) hallCanvas.showMessage(result);
                return;
            }

            //Update current room relative info.
            setMUCount(Integer.parseInt(StringUtil.getCommandItem(dataPackage, "MUCOUNT")));

            //Free the space occupied by userInfo
            userInfoIntArray = null;
            userInfoByteArray = null;
            userInfoStringArray = null;
            userInfoMap.clear();
            System.gc();

            // Fresh arrays sized by the new MUCOUNT replace the old room's rows, and the map was
            // cleared above, so row indexes restart at 0.
            userInfoIntArray = new int[this.MUCOUNT];
            userInfoByteArray = new byte[this.MUCOUNT][2];
            userInfoStringArray = new String[this.MUCOUNT][3];

            setTCount(Byte.parseByte(StringUtil.getCommandItem(dataPackage, "TCOUNT")));

            //Set RID
            setRID(Integer.parseInt(StringUtil.getCommandItem(dataPackage, "RID")));

            //Update user information in the room after room changed.
            setUCount(-1);
            // Each ';'-separated ULIST entry becomes row i while UCOUNT climbs from -1 to the last
            // filled row; an ULIST of three users leaves rows 0..2 and UCOUNT 2.
            String uList = StringUtil.getCommandItem(dataPackage, "ULIST");
            String[] uListArray = StringUtil.split(';', uList);
            for (int i = 0; i < uListArray.length; i++) {
                String userInfo = uListArray[i];
                //Get data from one user info
                int SID = Integer.parseInt(StringUtil.getCommandItemParameterValue(userInfo, "SID"));

                //Store this user in userInfoMap
                userInfoMap.put(new Integer(SID), new Integer(i));

                setUserInfoIntArray(i, Integer.parseInt(StringUtil.getCommandItemParameterValue(userInfo, "TID")));

                setUserInfoByteArray(i, 0, Byte.parseByte(StringUtil.getCommandItemParameterValue(userInfo, "DIR")));

                setUserInfoByteArray(i, 1, Byte.parseByte(StringUtil.getCommandItemParameterValue(userInfo, "ST")));

                setUserInfoStringArray(i, 0, StringUtil.getCommandItemParameterValue(userInfo, "UN"));

                setUserInfoStringArray(i, 1, StringUtil.getCommandItemParameterValue(userInfo, "UCN"));

                setUserInfoStringArray(i, 2, StringUtil.getCommandItemParameterValue(userInfo, "SEX"));

                setUCount(UCOUNT + 1);
            }
            uList = null;
            uListArray = null;

            if (hallCanvas != null) {
                hallCanvas.init();
            }
            // The previously chosen seat belonged to the old room, so it goes back to table 0,
            // direction 0 before the tables are painted.
            setSelectedSeat(0, 0, (byte) 0);
            setSelectedSeat(0, 1, (byte) 0);
            if (hallCanvas != null) {
                hallCanvas.paintTableAndChair();
                hallCanvas.showMessage("");
            }
        }
        else {
            //Others change room causing someone leave or come.
            int SRIDTemp = Integer.parseInt(StringUtil.getCommandItem(dataPackage, "SRID"));
            int SIDTemp = Integer.parseInt(StringUtil.getCommandItem(dataPackage, "SID"));

            if (SRIDTemp == this.RID) {//Somebody leave this room and moving to other room
                //Remove somebody from user list.
                int userInfoIndex = ( (Integer) userInfoMap.get(new Integer(SIDTemp))).intValue();
                // Table and UCN are read first, because removeUserRow overwrites this row with the
                // last one.
                int STID = userInfoIntArray[userInfoIndex];
                String UCN = userInfoStringArray[userInfoIndex][1];

                removeUserRow(userInfoIndex, SIDTemp);

                if (hallCanvas != null) {
                    hallCanvas.repaintOnSomeOneAction(STID);
                    hallCanvas.showMessage("[用户" + UCN + "走了]");
                }
            }
            else {//Somebody come to this room
                // The arriving user is appended after the last row. UCOUNT is raised first, so a
                // value of 2 becomes 3 and row 3 is filled, with the map entry pointing at 3.
                String userInfo = StringUtil.getCommandItem(dataPackage, "ULIST");
                int sidTemp = Integer.parseInt(StringUtil.getCommandItemParameterValue(userInfo, "SID"));
                setUCount(this.UCOUNT + 1);

                //Store this user in userInfoMap
                userInfoMap.put(new Integer(sidTemp), new Integer(this.UCOUNT));

                setUserInfoIntArray(this.UCOUNT, Integer.parseInt(StringUtil.getCommandItemParameterValue(userInfo, "TID")));

                setUserInfoByteArray(this.UCOUNT, 0, Byte.parseByte(StringUtil.getCommandItemParameterValue(userInfo, "DIR")));

                setUserInfoByteArray(this.UCOUNT, 1, Byte.parseByte(StringUtil.getCommandItemParameterValue(userInfo, "ST")));

                setUserInfoStringArray(this.UCOUNT, 0, StringUtil.getCommandItemParameterValue(userInfo, "UN"));

                setUserInfoStringArray(this.UCOUNT, 1, StringUtil.getCommandItemParameterValue(userInfo, "UCN"));

                setUserInfoStringArray(this.UCOUNT, 2, StringUtil.getCommandItemParameterValue(userInfo, "SEX"));

                if (hallCanvas != null) {
                    hallCanvas.showMessage("[用户" + this.userInfoStringArray[this.UCOUNT][1] + "来了]");
                }
            }
        }
    }

    private void doSDown(String dataPackage) {
        String result = StringUtil.getCommandItem(dataPackage, "RESULT");
        // A RESULT is an error text for this user's own CDOWN; it is shown and no row changes.
        if (result != null) {
            if (hallCanvas != null) hallCanvas.showMessage(result);
            return;
        }

        // Without RESULT, user SID has sat down. The row takes the package's TID and DIR with
        // status 1, after the old table has been saved for repainting.
        Integer sid = new Integer(StringUtil.getCommandItem(dataPackage, "SID"));
        int userInfoIndex = ( (Integer) userInfoMap.get(sid)).intValue();

        //Get DOWN user's original table No.
        int userOldTID = userInfoIntArray[userInfoIndex];

        //Update target user's status.
        setUserInfoIntArray(userInfoIndex,
                            Integer.parseInt(StringUtil.getCommandItem(dataPackage, "TID")));
        setUserInfoByteArray(userInfoIndex, 0,
                             Byte.parseByte(StringUtil.getCommandItem(dataPackage, "DIR")));
        setUserInfoByteArray(userInfoIndex, 1, (byte) 1);

        // The new table is repainted. When that call returns false and the user is someone else,
        // the table they came from is repainted as well.
        if (hallCanvas != null) {
            //Draw the target user's old table if not oneself.
            if ( (hallCanvas.repaintOnSomeOneAction(userInfoIntArray[userInfoIndex])) == false) {
                if (sid.intValue() != this.SID) {
                    hallCanvas.repaintOnSomeOneAction(userOldTID);
                }
            }
        }
    }

    private boolean doSDownBy(String dataPackage) {
        String result = StringUtil.getCommandItem(dataPackage, "RESULT");
        String strSID = StringUtil.getCommandItem(dataPackage, "SID");
        String usrID = StringUtil.getCommandItem(dataPackage, "USRID");

        // When a canvas is present, a RESULT is shown and false is returned, which keeps the
        // package from the game processor.
        if (result != null && hallCanvas != null) {
            hallCanvas.showMessage(result);
            return false;
        }

        //SID means current user
        //USRID means the target user.
        if (usrID != null) {
            int usrid = Integer.parseInt(StringUtil.getCommandItem(dataPackage, "USRID"));
            int SIDTemp = Integer.parseInt(strSID);

            //Move the watcher to the target user's table.
            setUserInfoIntArray( ( (Integer) userInfoMap.get(new Integer(SIDTemp))).intValue(),
                                getTID(usrid));
            setUserST(SIDTemp, (byte) 7);

            // Only the own user switches to the game view.
            if (SIDTemp == getSID()) {
                hallCanvas.startGame();
            }

            return true;
        }
        else {
            // Without USRID nothing changes, but true still forwards the package to the game
            // processor.
            return true;
        }
    }

    /**
     * Resets every user seated at the table of the SENDPLAY command and repaints that table.
     *
     * @param dataPackage String
     * @return boolean
     */
    private boolean doSEndPlay(String dataPackage) {
        // Every user getTUser lists as seated at table TID (flag 1) goes back to TID -1, DIR -1
        // and status 0. Status-7 users at that table are not listed by getTUser, so their rows
        // keep the table.
        int TIDTemp = Integer.parseInt(StringUtil.getCommandItem(dataPackage, "TID"));

        //更新该桌人的状态,使其变为未开始状态
        int[][] tableUser = hallData.getTUser(TIDTemp);
        int userInfoIndex;
        for (byte i = 0; i < tableUser.length; i++) {
            if (tableUser[i][0] == 1) {
                int tableUserSID = tableUser[i][1];
                userInfoIndex = ( (Integer) userInfoMap.get(new Integer(tableUserSID))).intValue();
                setUserInfoIntArray(userInfoIndex, -1);
                setUserInfoByteArray(userInfoIndex, 0, (byte) -1);
                setUserInfoByteArray(userInfoIndex, 1, (byte) 0);
            }
        }

        //Wait until a canvas has been set.
        while (hallCanvas == null) {
            try {
                Thread.sleep(500);
            }
            catch (Exception ex) {

            }
        }

        hallCanvas.repaintOnSomeOneAction(TIDTemp);

        return true;
    }

    private void doSExit(String dataPackage) {
        int SIDTemp = Integer.parseInt(StringUtil.getCommandItem(dataPackage, "SID"));
        //The user may be unknown or already removed.
        Integer userInfoIndexObject = (Integer) userInfoMap.get(new Integer(SIDTemp));
        if (userInfoIndexObject == null) {
            return;
        }

        int userInfoIndex = userInfoIndexObject.intValue();

        // Table and UCN are read before removeUserRow replaces the row; the old table is repainted
        // both before and after the departure message.
        int STID = userInfoIntArray[userInfoIndex];
        String UCN = userInfoStringArray[userInfoIndex][1];
        removeUserRow(userInfoIndex, SIDTemp);

        if (hallCanvas != null) {
            hallCanvas.repaintOnSomeOneAction(STID);
            hallCanvas.showMessage("[用户" + UCN + "走了]");
            hallCanvas.repaintOnSomeOneAction(STID);
        }
    }

    /**
     * Removes a user's row by moving the last row, and its map entry, into its place.
     */
    private void removeUserRow(int userInfoIndex, int sid) {
        // Finds the key whose row equals UCOUNT, the last row. Example: with rows 0..3 and UCOUNT
        // 3, removing row 1 copies row 3 into row 1, points the last user's key at 1, drops the
        // removed SID and leaves UCOUNT 2.
        Integer lastSID = null;
        for (Enumeration userKeys = userInfoMap.keys(); userKeys.hasMoreElements(); ) {
            Integer key = (Integer) userKeys.nextElement();
            if (((Integer) userInfoMap.get(key)).intValue() == this.UCOUNT) lastSID = key;
        }
        setUserInfoIntArray(userInfoIndex, userInfoIntArray[this.UCOUNT]);
        setUserInfoByteArray(userInfoIndex, userInfoByteArray[this.UCOUNT]);
        setUserInfoStringArray(userInfoIndex, userInfoStringArray[this.UCOUNT]);
        // Row UCOUNT gets fresh arrays because its old arrays now belong to row userInfoIndex; a
        // later write through the last row would otherwise change the moved user.
        setUserInfoByteArray(this.UCOUNT, new byte[2]);
        setUserInfoStringArray(this.UCOUNT, new String[3]);
        // The put comes before the remove so that removing the last row itself works: lastSID then
        // equals sid, and the remove deletes the key just put.
        userInfoMap.put(lastSID, new Integer(userInfoIndex));
        userInfoMap.remove(new Integer(sid));
        setUCount(this.UCOUNT - 1);
    }

    private void doSHeart(String dataPackage) {
        try {
            // Each server heartbeat is answered with CHEART; a failure to queue it is ignored.
            sendCHeart();
        }
        catch (Exception ex) {

        }
    }

    private void doSInvite(String dataPackage) {
        // Stores USRID as the inviter so sendClientAgreeInviteCommand can address the answer, then
        // shows the inviter's UCN with the table offered.
        int USRID = Integer.parseInt(StringUtil.getCommandItem(dataPackage, "USRID"));
        setInviterSID(USRID);
        int TIDTemp = Integer.parseInt(StringUtil.getCommandItem(dataPackage, "TID"));
        int userInfoArrayIndex = ( (Integer) userInfoMap.get(new Integer(USRID))).intValue();
        String userUCN = userInfoStringArray[userInfoArrayIndex][1];
        if (hallCanvas != null) {
            hallCanvas.paintInvite(userUCN, TIDTemp);
        }
    }

    private void doSLogin(String dataPackage) {
        //hide from menu 'Convert to Background'.
        if (hallLoginForm != null) {
            hallLoginForm.hideMenuWhenLogin();
        }

        // No RESULT means another user logged into this room. That user is appended after the last
        // row, as in the arrival branch of doSChangeRoom.
        String loginResult = StringUtil.getCommandItem(dataPackage, "RESULT");
        if (loginResult == null) {
            //Others come in this room.
            String userInfo = StringUtil.getCommandItem(dataPackage, "ULIST");
            int sidTemp = Integer.parseInt(StringUtil.getCommandItemParameterValue(userInfo, "SID"));
            setUCount(this.UCOUNT + 1);

            //Store this user in userInfoMap
            userInfoMap.put(new Integer(sidTemp), new Integer(this.UCOUNT));

            setUserInfoIntArray(this.UCOUNT,
                                Integer.parseInt(StringUtil.getCommandItemParameterValue(userInfo,
                "TID")));

            setUserInfoByteArray(this.UCOUNT, 0,
                                 Byte.parseByte(StringUtil.getCommandItemParameterValue(userInfo, "DIR")));

            setUserInfoByteArray(this.UCOUNT, 1,
                                 Byte.parseByte(StringUtil.getCommandItemParameterValue(userInfo, "ST")));

            setUserInfoStringArray(this.UCOUNT, 0, StringUtil.getCommandItemParameterValue(userInfo, "UN"));

            setUserInfoStringArray(this.UCOUNT, 1, StringUtil.getCommandItemParameterValue(userInfo, "UCN"));

            setUserInfoStringArray(this.UCOUNT, 2, StringUtil.getCommandItemParameterValue(userInfo, "SEX"));

            if (hallCanvas != null) {
                hallCanvas.showMessage("[用户" + this.userInfoStringArray[this.UCOUNT][1] + "已登录]");
            }
        }
        else {
            //User login in
            if (loginResult.equals("SUCCESS")) {
                // The gauge moves to 10, 50 and 100 as the SID and room list, the saved RID, and
                // the user list are taken in.
                hallLoginForm.setLoginGaugeValue(10);
                //Set current user SID.
                setSID(Integer.parseInt(StringUtil.getCommandItem(dataPackage, "SID")));
                //Set the global room info
                setRCount(Integer.parseInt(StringUtil.getCommandItem(dataPackage, "RCOUNT")));
                // RLIST holds one ';'-separated entry per room with ID, UC, UN and TY, stored in
                // row i of the two room arrays, which are sized by RCOUNT.
                roomInfoIntArray = new int[RCOUNT][2];
                roomInfoStringArray = new String[RCOUNT][2];

                String rList = StringUtil.getCommandItem(dataPackage, "RLIST");
                String[] rListArray = StringUtil.split(';', rList);
                for (int i = 0; i < rListArray.length; i++) {
                    String roomInfo = rListArray[i];
                    //Get data from one room info
                    this.roomInfoIntArray[i][0] = Integer.parseInt(StringUtil.getCommandItemParameterValue(roomInfo, "ID"));
                    this.roomInfoIntArray[i][1] = Integer.parseInt(StringUtil.getCommandItemParameterValue(roomInfo, "UC"));
                    this.roomInfoStringArray[i][0] = StringUtil.getCommandItemParameterValue(roomInfo, "UN");
                    this.roomInfoStringArray[i][1] = StringUtil.getCommandItemParameterValue(roomInfo, "TY");
                }
                rList = null;
                rListArray = null;

                //RID,if == current room,do nothing.
                int ridTemp = Integer.parseInt(StringUtil.getCommandItem(dataPackage, "RID"));
                // The RID is written only when it differs from the current one. Record 1 thus
                // keeps the last room entered, and sendLoginCommand sends it back on the next
                // login.
                if (ridTemp != RID) {
                    setRID(ridTemp);
                    //Save the RID so that the next login asks for the same room.
                    try {
                        byte[] b = (RID + "").getBytes();
                        RecordStore rs = RecordStore.openRecordStore(RMS_NAME, true);
                        try {
                            // RecordStore numbers records from 1, so the first write adds record 1
                            // and later writes overwrite it.
                            if (rs.getNumRecords() > 0) {
                                rs.setRecord(1, b, 0, b.length);
                            }
                            else {
                                rs.addRecord(b, 0, b.length); //加一条数据
                            }
                        }
                        finally {
                            //A failed write still closes the store.
                            rs.closeRecordStore();
                        }
                        rs = null;
                    }
                    catch (Exception exception) {

                    }
                }
                hallLoginForm.setLoginGaugeValue(50);
                //Update user information in the room after user logged in.
                setMUCount(Integer.parseInt(StringUtil.getCommandItem(dataPackage, "MUCOUNT")));
                // Every row starts at TID -1, including rows that ULIST does not fill.
                userInfoIntArray = new int[this.MUCOUNT];
                for (int i = 0; i < userInfoIntArray.length; i++) {
                    userInfoIntArray[i] = -1;
                }
                userInfoByteArray = new byte[this.MUCOUNT][2];
                userInfoStringArray = new String[this.MUCOUNT][3];
                setTCount(Byte.parseByte(StringUtil.getCommandItem(dataPackage, "TCOUNT")));
                //A new login replaces the rows of an earlier one.
                userInfoMap.clear();
                setUCount(-1);
                String uList = StringUtil.getCommandItem(dataPackage, "ULIST");
                String[] uListArray = StringUtil.split(';', uList);
                // Rows are filled as in doSChangeRoom; afterwards UCOUNT equals the number of
                // ULIST entries minus one, and the map holds exactly those SIDs.
                for (int i = 0; i < uListArray.length; i++) {
                    String userInfo = uListArray[i];
                    //Get data from one user info
                    int SID = Integer.parseInt(StringUtil.getCommandItemParameterValue(userInfo, "SID"));
                    //Store this user in userInfoMap
                    userInfoMap.put(new Integer(SID), new Integer(i));

                    setUserInfoIntArray(i, Integer.parseInt(StringUtil.getCommandItemParameterValue(userInfo, "TID")));

                    setUserInfoByteArray(i, 0, Byte.parseByte(StringUtil.getCommandItemParameterValue(userInfo, "DIR")));

                    setUserInfoByteArray(i, 1, Byte.parseByte(StringUtil.getCommandItemParameterValue(userInfo, "ST")));

                    setUserInfoStringArray(i, 0, StringUtil.getCommandItemParameterValue(userInfo, "UN"));

                    setUserInfoStringArray(i, 1, StringUtil.getCommandItemParameterValue(userInfo, "UCN"));

                    setUserInfoStringArray(i, 2, StringUtil.getCommandItemParameterValue(userInfo, "SEX"));

                    setUCount(this.UCOUNT + 1);
                }

                uList = null;
                uListArray = null;

                hallLoginForm.setLoginGaugeValue(100);
                // The full gauge stays shown for one second before loginSuccessful is called.
                try {
                    Thread.sleep(1000);
                }
                catch (Exception ex) {

                }
                hallLoginForm.loginSuccessful();

            }
            else {

                String reason = StringUtil.getCommandItem(dataPackage, "REASON");

                // Item index 2 is removed when present, so the form holds at most two items when
                // showError is called.
                if (hallLoginForm.size() >= 3) {
                    hallLoginForm.delete(2);
                }

                hallLoginForm.showError("登录失败：", reason);
                hallLoginForm.reshowMenu();
            }
        }
    }

    private void doSPlay(String dataPackage) {
        boolean isMyGame = false;

        int TIDTemp = Integer.parseInt(StringUtil.getCommandItem(dataPackage, "TID"));

        //更新所有该桌人的状态
        int[][] tableUser = getTUser(TIDTemp);
        for (int i = 0; i < tableUser.length; i++) {
            // Flag 1 marks a seated user, and each one gets status 3. Finding the own SID among
            // them makes this the user's own game.
            if (tableUser[i][0] != -1 && tableUser[i][0] != 0) {
                int SIDTemp = tableUser[i][1];
                if (SIDTemp == this.SID) {
                    isMyGame = true;
                }
                //更新userInfo里对应User的ST。
                int userInfoIndex = ( (Integer) userInfoMap.get(new Integer(SIDTemp))).intValue();
                setUserInfoByteArray(userInfoIndex, 1, (byte) 3);
            }
        }

        if (hallCanvas != null) {
            hallCanvas.repaintOnSomeOneAction(TIDTemp);

            if (isMyGame == true) {
                hallCanvas.startGame();
            }
        }
    }

    private void doSSTalk(String dataPackage) {
        String content = StringUtil.getCommandItem(dataPackage, "TALK");
        // Stored newest first by addChat, then painted. processData routes SSTALK here only while
        // no game processor is registered.
        addChat(content);
        if (hallCanvas != null) {
            hallCanvas.paintChat();
        }
    }

    private void doSUp(String dataPackage) {
        Integer sid = new Integer(StringUtil.getCommandItem(dataPackage, "SID"));
        int userInfoIndex = ( (Integer) userInfoMap.get(sid)).intValue();

        // Clears the row of user SID to TID -1, DIR -1 and status 0, then repaints the TID named
        // in the package rather than the one the row held.
        setUserInfoIntArray(userInfoIndex, -1);
        setUserInfoByteArray(userInfoIndex, 0, (byte) -1);
        setUserInfoByteArray(userInfoIndex, 1, (byte) 0);

        if (this.hallCanvas != null) {
            this.hallCanvas.repaintOnSomeOneAction(Integer.parseInt(StringUtil.getCommandItem(
                    dataPackage, "TID")));
        }
    }

    /**
     * Returns a int array contain all current room's SID.
     * Array's length is equal to current room user's number.
     *
     * @return int[]
     */
    public int[] getAllUserSID() {
        // Order follows Hashtable enumeration, not row order; the length equals the number of map
        // keys, one for each row in use.
        int[] allUserKey = new int[this.userInfoMap.size()];
        Enumeration userKey = this.userInfoMap.keys();
        int index = 0;
        while (userKey.hasMoreElements()) {
            allUserKey[index] = ( (Integer) userKey.nextElement()).intValue();

            index++;
        }
        return allUserKey;
    }

    public Vector getChatHistory() {
        // Returns the live Vector, newest entry first; it is null until addChat has created it.
        return this.chatHistory;
    }

    /**
     * Return the current room name.
     *
     * @return String
     */
    public String getCurrentRName() {
        // Looks up the current RID among the rooms of the login reply; throws RuntimeException
        // when it is not listed, for example while RID is still -1.
        return getRName(this.RID);
    }

    /**
     * Return the current room 's RRU.
     *
     * @return String
     */
    public String getCurrentRRU() {
        // Copies the TY field of the current room.
        return new String(getRRU(this.RID));
    }

    /**
     * Return the current selected room user count.
     *
     * @return int
     */
    public int getCurrentRUC() {
        return getRUC(this.RID);
    }

    /**
     * Returns the user's direction.
     *
     * @param SID int
     * @return byte
     */
    public byte getDIR(int SID) {
        // Every per-user getter maps SID to a row through userInfoMap and throws RuntimeException
        // when the SID has no row, for example before a login reply has filled the room.
        Integer indexInUserInfoArray = (Integer) userInfoMap.get(new Integer(SID));
        if (indexInUserInfoArray == null) {
            throw new RuntimeException("User can not been found.");
        }
        return userInfoByteArray[indexInUserInfoArray.intValue()][0];
    }

    public int getDownByTargetUser() {
        return this.downByTargetUser;
    }

    /**
     * Creates the instance and runs init only on the first call; synchronized so two threads
     * cannot each create one.
     */
    public static synchronized HallData getInstance() {
        if (hallData == null) {
            hallData = new HallData();
            hallData.init();
        }
        return hallData;
    }

    public int getMUCOUNT() {
        return MUCOUNT;
    }

    /**
     * Return current user's direction.
     *
     * @return byte
     */
    public byte getMyDIR() {
        // The getMy methods pass the own SID, which is 0 until a successful login sets it, so
        // before that they look up SID 0.
        return this.getDIR(this.SID);
    }

    public byte getMyST() {
        return this.getST(this.SID);
    }

    public String getMySex() {
        return this.getSex(this.SID);
    }

    public int getMyTID() {
        return this.getTID(this.SID);
    }

    public String getMyUCN() {
        return this.getUCN(this.SID);
    }

    /**
     * Get current user's UN.
     *
     * @return String
     */
    public String getMyUN() {
        return this.getUN(this.SID);
    }

    public int getRCOUNT() {
        return RCOUNT;
    }

    public int getRID() {
        return RID;
    }

    /**
     * Returns the room name by a room No.
     *
     * @param rid int
     * @return String
     */
    public String getRName(int rid) {
        // Linear search on column 0, the room ID; the first match wins, and a miss throws.
        for (int i = 0; i < this.roomInfoIntArray.length; i++) {
            if (this.roomInfoIntArray[i][0] == rid) {
                return new String(this.roomInfoStringArray[i][0]);
            }
        }
        throw new RuntimeException("Room can not been found.");
    }

    /**
     * Returns the room RRU command by a room number.
     *
     * @param rid int
     * @return String
     */
    public String getRRU(int rid) {
        for (int i = 0; i < this.roomInfoIntArray.length; i++) {
            if (this.roomInfoIntArray[i][0] == rid) {
                return new String(this.roomInfoStringArray[i][1]);
            }
        }
        throw new RuntimeException("Room can not been found.");
    }

    /**
     * Returns the room user count by a room No.
     *
     * @param rid int
     * @return int
     */
    public int getRUC(int rid) {
        for (int i = 0; i < this.roomInfoIntArray.length; i++) {
            if (this.roomInfoIntArray[i][0] == rid) {
                return this.roomInfoIntArray[i][1];
            }
        }
        throw new RuntimeException("Room can not been found.");
    }

    public int[][] getRoomInfoIntArray() {
        return roomInfoIntArray;
    }

    public String[][] getRoomInfoStringArray() {
        return roomInfoStringArray;
    }

    public int getSID() {
        return SID;
    }

    public byte getST(int SID) {
        Integer indexInUserInfoArray = (Integer) userInfoMap.get(new Integer(SID));
        if (indexInUserInfoArray == null) {
            throw new RuntimeException("User can not been found.");
        }
        return userInfoByteArray[indexInUserInfoArray.intValue()][1];
    }

    public String getServerIP() {
        return serverIP;
    }

    public String getServerPort() {
        return serverPort;
    }

    /**
     * Get the user's sex.
     *
     * @param SID int
     * @return String
     */
    public String getSex(int SID) {
        Integer indexInUserInfoArray = (Integer) userInfoMap.get(new Integer(SID));
        if (indexInUserInfoArray == null) {
            throw new RuntimeException("User can not been found.");
        }

        return new String(this.userInfoStringArray[indexInUserInfoArray.intValue()][2]);
    }

    public byte getTCOUNT() {
        return TCOUNT;
    }

    public int getTID(int SID) {
        Integer indexInUserInfoArray = (Integer) userInfoMap.get(new Integer(SID));
        if (indexInUserInfoArray == null) {
            throw new RuntimeException("User can not been found.");
        }

        // A user at no table gives -1, the value every reset writes.
        return userInfoIntArray[indexInUserInfoArray.intValue()];
    }

    /**
     * Get the seats of the table whose No. is TID.
     *
     * @param TID int Start from 0.
     * @return int[][] One sub-array per direction holding {flag,SID,ST}.
     * The flag is -1 for a seat the table does not have, 0 for an empty seat
     * and 1 for a seat taken by a user whose status is not 7.
     */
    public int[][] getTUser(int TID) {
        // All four direction rows start as {-1, -1, -1}, and the seats marked 1 in tablePlayer
        // then become empty (flag 0).
        int[][] user = new int[][] {
            {
            -1, -1, -1}, {
            -1, -1, -1}, {
            -1, -1, -1}, {
            -1, -1, -1}
        };

        for (byte i = 0; i < user.length; i++) {
            if (tablePlayer[i] == 1) {
                user[i][0] = 0;
            }
        }

        Integer sidTemp;
        int userInfoIndex;
        //Put the people in to correctPalce by DIR command.
        for (Enumeration userKeys = userInfoMap.keys(); userKeys.hasMoreElements(); ) {
            sidTemp = (Integer) userKeys.nextElement();
            userInfoIndex = ( (Integer) userInfoMap.get(sidTemp)).intValue();
            if (this.userInfoIntArray[userInfoIndex] == TID) {
                if (this.userInfoByteArray[userInfoIndex][1] != 7) {
                    switch (this.userInfoByteArray[userInfoIndex][0]) {
                        case 0: //DIR is EAST
                            user[0][0] = 1;
                            user[0][1] = sidTemp.intValue();
                            user[0][2] = this.userInfoByteArray[userInfoIndex][1];
                            break;
                        case 1: //DIR is SOUTH
                            user[1][0] = 1;
                            user[1][1] = sidTemp.intValue();
                            user[1][2] = this.userInfoByteArray[userInfoIndex][1];
                            break;
                        case 2: //DIR is WEST
                            user[2][0] = 1;
                            user[2][1] = sidTemp.intValue();
                            user[2][2] = this.userInfoByteArray[userInfoIndex][1];
                            break;
                        case 3: //DIR is NORTH
                            user[3][0] = 1;
                            user[3][1] = sidTemp.intValue();
                            user[3][2] = this.userInfoByteArray[userInfoIndex][1];
                            break;
                    }
                }
            }
        }

        return user;
    }

    /**
     * Returns 1 if a user seated at the table whose No. is TID has a status of 3 or more,
     * or else returns 0.
     *
     * @param TID int Start from 0.
     * @return byte
     */
    public byte getTableStatus(int TID) {
        // Example: a table whose seated users have statuses 1 and 3 gives 1, while empty seats or
        // statuses below 3 give 0.
        int[][] tableUser = hallData.getTUser(TID);
        for (byte i = 0; i < tableUser.length; i++) {
            if (tableUser[i][0] == 1) {
                if (tableUser[i][2] >= 3) {
                    return 1;
                }
            }
        }

        return 0;
    }

    /**
     * Get the user's UCN.
     *
     * @param SID int
     * @return String
     */
    public String getUCN(int SID) {
        Integer indexInUserInfoArray = (Integer) userInfoMap.get(new Integer(SID));
        if (indexInUserInfoArray == null) {
            throw new RuntimeException("User can not been found.");
        }
        return new String(userInfoStringArray[indexInUserInfoArray.intValue()][1]);
    }

    /**
     * Get the user's UN.
     *
     * @param SID int
     * @return String
     */
    public String getUN(int SID) {
        Integer indexInUserInfoArray = (Integer) userInfoMap.get(new Integer(SID));
        if (indexInUserInfoArray == null) {
            throw new RuntimeException("User can not been found.");
        }
        return new String(userInfoStringArray[indexInUserInfoArray.intValue()][0]);
    }

    public int getUserIndex(int SID) {
        // Returns the row that the userInfo arrays use for this SID.
        Integer index = (Integer) userInfoMap.get(new Integer(SID));
        if (index == null) {
            throw new RuntimeException("User can not been found.");
        }
        return index.intValue();
    }

    private void init() {
        //Initialize the selectedSeat to 0.
        selectedSeat = new byte[1][2];
        this.setSelectedSeat(0, 0, (byte) 0);
        this.setSelectedSeat(0, 1, (byte) 0);

        // Initial capacity 40; the Hashtable grows beyond that as needed.
        userInfoMap = new Hashtable(40);

        //Load the RID saved by the last login.
        RecordStore rs;
        try {
            rs = RecordStore.openRecordStore(RMS_NAME, true);
            // Record 1 holds the RID as decimal text. Any failure, such as a parse error or a
            // missing store, leaves RID at -1.
            if (rs.getNumRecords() > 0) {
                setRID(Integer.parseInt(new String(rs.getRecord(1))));
            }
            rs.closeRecordStore();
            rs = null;
        }
        catch (Exception exception) {

        }
    }

    public void processData(String commandID, String dataPackage) {
        // Each ID is tested in turn, but only one block matches a given ID. isGameData stays true
        // for IDs not handled here, so unknown commands reach the game processor.
        boolean isGameData = true;

        if (commandID.equals("SHEART")) {
            doSHeart(dataPackage);
            isGameData = false;
        }
        if (commandID.equals("SLOGIN")) {
            doSLogin(dataPackage);
            isGameData = false;
        }
        if (commandID.equals("SDOWN")) {
            doSDown(dataPackage);
            isGameData = false;
        }
        if (commandID.equals("SUP")) {
            doSUp(dataPackage);
            isGameData = false;
        }
        // While a game processor is registered, SSTALK skips the hall chat and is forwarded to the
        // processor instead.
        if (commandID.equals("SSTALK") && this.gameDataProcessor == null) {
            doSSTalk(dataPackage);
            isGameData = false;
        }
        if (commandID.equals("SCHANGEROOM")) {
            doSChangeRoom(dataPackage);
            isGameData = false;
        }
        if (commandID.equals("SAGREEPLAY")) {
            doSAgreePlay(dataPackage);
            isGameData = false;
        }
        if (commandID.equals("SPLAY")) {
            doSPlay(dataPackage);
            isGameData = false;
        }
        if (commandID.equals("SINVITE")) {
            doSInvite(dataPackage);
            isGameData = false;
        }
        if (commandID.equals("SAGREEINVITE")) {
            doSAgreeInvite(dataPackage);
            isGameData = false;
        }
        if (commandID.equals("SEXIT")) {
            doSExit(dataPackage);
            isGameData = false;
        }
        if (commandID.equals("SDOWNBY")) {
            // SDOWNBY also reaches the game processor unless doSDownBy returned false.
            isGameData = doSDownBy(dataPackage);
        }
        //Also passed on to the game data processor.
        if (commandID.equals("SBYUSEREXIT")) {
            doSByUserExit(dataPackage);
        }
        if (commandID.equals("SENDPLAY")) {
            doSEndPlay(dataPackage);
            isGameData = false;
        }

        // Without a registered processor, forwarded commands are only logged to standard output
        // and then dropped.
        if (isGameData) {
            if (this.gameDataProcessor == null) {
                System.out.println("Game data processor has not been register.Command(ID:" +
                                   commandID + ") can not been processed.");
            }
            else {
                this.gameDataProcessor.processData(commandID, dataPackage);
            }
        }
    }

    public void registerGameDataProcessor(IDataPackageListener processor) {
        // Passing null stops the forwarding, and SSTALK then returns to the hall chat.
        gameDataProcessor = processor;
    }

    /**
     * 销毁hallCanvas,并清空全部聊天记录.
     */
    public void releaseHallCanvasResources() {
        // Lets the canvas free itself before the reference is dropped, so handlers stop painting;
        // the chat Vector is emptied but kept.
        if (hallCanvas != null) {
            this.hallCanvas.destoryHallCanvas();
        }
        this.hallCanvas = null;

        if (this.chatHistory != null) {
            this.chatHistory.removeAllElements();
        }

        System.gc();
    }

    /**
     * Resets the user's table, direction and status.
     *
     * @param sid int
     */
    public synchronized void resetUserStatus(int sid) {

        // A SID with no row makes the unboxing of the map lookup throw NullPointerException before
        // any array changes.
        int userInfoIndex = ( (Integer) this.userInfoMap.get(new Integer(sid))).intValue();
        setUserInfoIntArray(userInfoIndex, -1);
        setUserInfoByteArray(userInfoIndex, 0, (byte) -1);
        setUserInfoByteArray(userInfoIndex, 1, (byte) 0);
    }

    /**
     * Sends the heartbeat command.
     *
     * @throws Exception
     */
    public void sendCHeart() throws Exception {
        // The heartbeat reply carries only the own SID.
        String strCmd =
        "<BODY ID=CHEART>" +
        "<SID>" + getSID() + "</SID>" +
        "</BODY>";
        sendSocketCommand(strCmd);
        strCmd = null;
        System.gc();
    }

    /**
     * 同意或者拒绝某人的SINVITE命令
     *
     * @param result
     * @throws Exception
     */
    public void sendClientAgreeInviteCommand(String result) throws Exception {
        // The own row must exist: its DIR goes out as SDIR, together with the inviter saved by
        // doSInvite and the result as given.
        int userInfoArrayIndex = ((Integer)userInfoMap.get(new Integer(this.SID))).intValue();

        String strCmd =
            "<BODY ID=CAGREEINVITE><RESULT>" + result + "</RESULT>" +
            "<SID>" + SID + "</SID>" +
            "<USRID>" + inviterSID + "</USRID>" +
            "<SDIR>" + userInfoByteArray[userInfoArrayIndex][0] + "</SDIR>" +
            "</BODY>";
        sendSocketCommand(strCmd);
        strCmd = null;
        System.gc();
    }

    public void sendClientAgreePlayCommand() throws Exception {
        String strCmd =
        "<BODY ID=CAGREEPLAY>" +
        "<SID>" + SID + "</SID>" +
        "</BODY>";
        sendSocketCommand(strCmd);
        strCmd = null;
        System.gc();
    }

    public void sendClientChangeRoomCommand(int rid) throws Exception {
        String strCmd =
            "<BODY ID=CCHANGEROOM>" +
            "<SID>" + SID + "</SID>" +
            "<RID>" + rid + "</RID>" +
            "</BODY>";
        sendSocketCommand(strCmd);
        strCmd = null;
        System.gc();
    }

    public void sendClientDownByCommand(int USRID) throws Exception {
            String strCmd = "<BODY ID=CDOWNBY>" +
                "<SID>" + SID + "</SID>" +
                "<USRID>" + USRID + "</USRID>" +
                "</BODY>";

            // Remembers the target before queuing the command; the value is read back through
            // getDownByTargetUser.
            setDownByTargetUser(USRID);
            sendSocketCommand(strCmd);
            strCmd = null;
            System.gc();
    }

    public void sendClientDownCommand() throws Exception {
        // Sends the table and direction held in selectedSeat[0] with an empty TPWD, so the seat
        // must be chosen through setSelectedSeat first.
        String strCmd =
            "<BODY id=CDown>" +
            "<SID>" + SID + "</SID>" +
            "<TID>" + selectedSeat[0][0] + "</TID>" +
            "<DIR>" + selectedSeat[0][1] + "</DIR>" +
            "<TPWD></TPWD>" +
            "</BODY>";
        sendSocketCommand(strCmd);
        strCmd = null;
        System.gc();
    }

    public void sendClientExitCommand() throws Exception {
            String strCmd =
                "<BODY ID=CEXIT><SID>" + SID + "</SID></BODY>";
            sendSocketCommand(strCmd);
            strCmd = null;
            System.gc();
    }

    public void sendClientInviteCommand(int targetUserSID) throws Exception {
            String strCmd =
                "<BODY ID=CINVITE>" +
                "<SID>" + SID + "</SID>" +
                "<USRID>" + targetUserSID + "</USRID>" +
                "</BODY>";
            sendSocketCommand(strCmd);
            strCmd = null;
            System.gc();
    }

    public void sendClientSTalkCommand(String talkContent, int targetUserSID) throws Exception {
        //An empty DUSER is sent when targetUserSID is -1.
        String strCmd =
            "<BODY ID=CSTALK>" +
            "<SID>" + SID + "</SID>" +
            "<DUSER>" + (targetUserSID == -1 ? "" : targetUserSID + "") + "</DUSER>" +
            "<TALK>" + talkContent + "</TALK>" +
            "</BODY>";

        sendSocketCommand(strCmd);
        strCmd = null;
        System.gc();
    }

    public void sendClientUPCommand() throws Exception {
            String strCmd =
                "<BODY ID=CUP><SID>" + SID + "</SID></BODY>";
            sendSocketCommand(strCmd);
            strCmd = null;
            System.gc();
    }

    public void sendLoginCommand(String passport, String password) throws Exception {
        // Credentials and GAMETYPE go into the body as given; the method only queues the command
        // and does not wait for the reply.
        String strCmd =
            "<BODY ID=CLOGIN>" +
            "<USRCODE>" + passport + "</USRCODE>" +
            "<USRPWD>" + password + "</USRPWD>" +
            "<GTYPE>" + GAMETYPE + "</GTYPE>" +
            "<RID>" + (RID == -1?"":RID + "") + "</RID>" + //RID saved in RMS by a previous login,empty if none.
            "</BODY>";

        sendSocketCommand(strCmd);
        strCmd = null;
        System.gc();
    }

    public static void sendSocketCommand(String strCommand) throws Exception {
        // Static, so commands queue through DataProcessThread.addSendData whether or not this
        // instance started a thread; every send method ends here.
        DataProcessThread.addSendData(strCommand);
    }

    public void setDownByTargetUser(int downByTargetUser) {
        this.downByTargetUser = downByTargetUser;
    }

    public void setHallCanvas(HallCanvas hallCanvas) {
        this.hallCanvas = hallCanvas;
    }

    public void setHallLoginForm(HallLoginForm hallLoginForm) {
        this.hallLoginForm = hallLoginForm;
    }

    public void setInviterSID(int inviterSID) {
        this.inviterSID = inviterSID;
    }

    public synchronized void setMUCount(int MUCount) {
        MUCOUNT = MUCount;
    }

    public synchronized void setRCount(int RCount) {
        RCOUNT = RCount;
    }

    public synchronized void setRID(int RID) {
        this.RID = RID;
    }

    public synchronized void setSID(int SID) {
        this.SID = SID;
    }

    public void setSelectedSeat(int i, int j, byte value) {
        // Each element setter locks the array it writes, so writers of the same array exclude each
        // other; the getters read without a lock.
        synchronized (selectedSeat) {
            selectedSeat[i][j] = value;
        }
    }

    public void setSelectedSeat(int i, byte[] value) {
        synchronized (selectedSeat) {
            selectedSeat[i] = value;
        }
    }

    public void setSelectedSeat(byte[][] selectedSeat) {
        synchronized (selectedSeat) {
            this.selectedSeat = selectedSeat;
        }
    }

    public synchronized void setTCount(byte TCount) {
        TCOUNT = TCount;
    }

    public synchronized void setUCount(int UCount) {
        UCOUNT = UCount;
    }

    public void setUserInfoByteArray(int i, int j, byte value) {
        synchronized (userInfoByteArray) {
            userInfoByteArray[i][j] = value;
        }
    }

    public void setUserInfoByteArray(int i, byte[] value) {
        synchronized (userInfoByteArray) {
            userInfoByteArray[i] = value;
        }
    }

    public void setUserInfoByteArray(byte[][] userInfoByteArray) {
        synchronized (userInfoByteArray) {
            this.userInfoByteArray = userInfoByteArray;
        }
    }

    public void setUserInfoIntArray(int index, int value) {
        synchronized (userInfoIntArray) {
            userInfoIntArray[index] = value;
        }
    }

    public void setUserInfoIntArray(int[] userInfoIntArray) {
        synchronized (userInfoIntArray) {
            this.userInfoIntArray = userInfoIntArray;
        }
    }

    public void setUserInfoStringArray(int i, int j, String value) {
        synchronized (userInfoStringArray) {
            userInfoStringArray[i][j] = value;
        }
    }

    public void setUserInfoStringArray(int i, String[] value) {
        synchronized (userInfoStringArray) {
            userInfoStringArray[i] = value;
        }
    }

    public void setUserInfoStringArray(String[][] userInfoStringArray) {
        synchronized (userInfoStringArray) {
            this.userInfoStringArray = userInfoStringArray;
        }
    }

    /**
     * Sets the user's status.
     *
     * @param sid int
     * @param st byte
     */
    public synchronized void setUserST(int sid, byte st) {
        int userInfoArrayIndex = ( (Integer) this.userInfoMap.get(new Integer(sid))).
            intValue();
        // Changes only the status byte and keeps TID and DIR; doSDownBy uses it to set status 7.
        this.userInfoByteArray[userInfoArrayIndex][1] = st;
    }


    public void startDataProcessThread(IHall errorShower) {
        //One thread serves every login: a second one would take the same packages.
        if (dataProcessThread != null) return;
        // This instance becomes the thread's listener, so every received package reaches
        // processData on that thread; errorShower goes to the thread.
        dataProcessThread = new DataProcessThread(serverIP, serverPort, errorShower);
        dataProcessThread.setProcessListener(this);
        dataProcessThread.start();
    }
}

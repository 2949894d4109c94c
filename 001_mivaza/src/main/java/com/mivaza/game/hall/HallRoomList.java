/*
 * Shows a list built from HallData's room tables and sends a room change for the chosen entry. The
 * constructor builds and displays the List at once, and both commands return to the given
 * HallCanvas.
 */
package com.mivaza.game.hall;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class HallRoomList implements CommandListener{
    private MIDlet midlet = null ;
    private Command CMD_CHOICE = new Command("选择",Command.OK,1);
    private Command CMD_BACK = new Command("返回",Command.BACK,1);
    private HallCanvas hallCanvas = null;
    private HallData hallData = HallData.getInstance();
    List roomList = null ;
    String[] roomListStrArray = null ;
    int[] roomRIDArray = null ;
    int currentSelectedIndex = 0 ;
    public HallRoomList(MIDlet midlet,HallCanvas hallCanvas){
        this.midlet = midlet ;
        this.hallCanvas = hallCanvas ;
        this.init();
    }
    public void commandAction(Command command, Displayable displayable) {
        if(command==CMD_CHOICE){
            // List indexes match roomRIDArray indexes because both were filled in the same loop
            // order.
            int selectedIndex = this.roomList.getSelectedIndex() ;
            int selectedRID = roomRIDArray[selectedIndex];
            try{
                // The canvas status is set before sending. An exception from the send is
                // swallowed, and the display then stays on the list.
                hallCanvas.status = 2;
                hallData.sendClientChangeRoomCommand(selectedRID);
                ((IHall)midlet).setCurrentDisplay(hallCanvas);
            }catch(Exception ex){}

        }
        if(command==CMD_BACK){
            ((IHall)this.midlet).setCurrentDisplay(hallCanvas);
        }
    }
    public void init(){
        int[][] roomInfoIntArray = hallData.getRoomInfoIntArray();
        String[][] roomInfoStringArray = hallData.getRoomInfoStringArray();
        // The arrays are sized from the string table while the loop runs over the int table, so
        // both tables must have the same length and row order.
        roomListStrArray = new String[roomInfoStringArray.length];
        roomRIDArray = new int[roomInfoStringArray.length];
        for(int i=0;i<roomInfoIntArray.length;i++){
            int rid = roomInfoIntArray[i][0] ;
            String roomUN = roomInfoStringArray[i][0] ;
            int roomUC = roomInfoIntArray[i][1] ;
            // Each entry is the row's name string followed by int column 1 in full-width brackets;
            // for example, name A with 12 gives A（12）.
            roomListStrArray[i] = roomUN+"（"+roomUC+"）" ;
            roomRIDArray[i] = rid ;
            // Preselects the row whose rid matches HallData's current one; if none matches, index
            // 0 stays selected.
            if(hallData.getRID()==rid){
                currentSelectedIndex = i ;
            }
        }
        roomList = new List("服务器列表",List.IMPLICIT,roomListStrArray,null);
        roomList.setSelectedIndex(currentSelectedIndex,true);
        roomList.addCommand(CMD_CHOICE);
        roomList.addCommand(CMD_BACK);
        roomList.setCommandListener(this);
        ((IHall)this.midlet).setCurrentDisplay(roomList);
    }
}

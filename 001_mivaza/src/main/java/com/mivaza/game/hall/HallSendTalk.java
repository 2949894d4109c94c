/*
 * Text box for sending a chat message through HallData to a target user SID; the two-argument
 * constructor leaves the SID at -1. The box stays open after each send, so more messages can be
 * typed. Back returns to the hall canvas and releases the box.
 */
package com.mivaza.game.hall;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class HallSendTalk implements CommandListener{
    private MIDlet midlet = null ;
    private Command CMD_SEND = new Command("发送",Command.OK,1);
    private Command CMD_BACK = new Command("返回",Command.BACK,1);
    private TextBox textBox ;
    private HallCanvas hallCanvas = null ;
    private int targetUserSID = -1;
    private HallData hallData = HallData.getInstance();
    public HallSendTalk(MIDlet midlet,HallCanvas hallCanvas,int targetUserSID){
        this.targetUserSID = targetUserSID ;
        this.midlet = midlet ;
        this.hallCanvas = hallCanvas ;
        this.init();
    }
    public HallSendTalk(MIDlet midlet,HallCanvas hallCanvas){

        this.midlet = midlet ;
        this.hallCanvas = hallCanvas ;
        this.init();
    }
    public void commandAction(Command command, Displayable displayable) {
        if(command==CMD_SEND){
            // Blank text is ignored, but the untrimmed text is what gets sent.
            if(!textBox.getString().trim().equals("")){
                try{
                    hallData.sendClientSTalkCommand(textBox.getString(),targetUserSID);
                    // Cleared only after a send that did not throw; on failure the text stays in
                    // place for another try.
                    textBox.setString("");
                }catch(Exception ex){
                }
            }
        }
        if(command==CMD_BACK){
            ((IHall)this.midlet).setCurrentDisplay(hallCanvas);
            textBox = null ;
            CMD_SEND = null ;
            // After Back the commands are null, so this object cannot be reused; the next message
            // needs a new HallSendTalk.
            CMD_BACK = null ;
            System.gc();
        }
    }
    private void init(){
        // Messages are limited to 50 characters.
        textBox = new TextBox("发送信息","",50,TextField.ANY);
        textBox.addCommand(CMD_SEND);
        textBox.addCommand(CMD_BACK);
        textBox.setCommandListener(this);
        ((IHall)this.midlet).setCurrentDisplay(textBox);
    }
}

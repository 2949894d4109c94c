/*
 * Answers server heartbeats. A package whose command ID is SHEART is consumed, and a CHEART reply
 * goes to the front of the send pool, ahead of other pending commands.
 */
package com.mivaza.game.common.net;

import com.mivaza.common.util.StringUtil;

/**
 * 网络状态管理程序，维护与服务器的连接，防止网络阻塞
 */

public class NetStatusManager {
    /**
     * 只要发现是服务器端发来的心跳包，就立刻发送回自己的心跳包
     * @param dataPackage
     * @return
     */

    public boolean checkSHeartCmd(String dataPackage){
        String cmdID = StringUtil.getCommand(dataPackage) ;
        if(cmdID.equals("SHEART")){
            sendCHeartCmd();
            // True tells the caller the package has been handled and must not be passed on.
            return true ;
        }else{
            return false ;
        }
    }
    /**
     * 关闭网络
     */

    public void close() throws Exception {
        System.gc();
    }
    /**
     * 发送心跳包指令，放在发送池的最前面
     */

    public void sendCHeartCmd(){
        try{
            String strCommand = "<BODY ID=CHEART></BODY>";
            DataProcessThread.addSendData(strCommand,0);
        }catch(Exception ex){}
    }
}

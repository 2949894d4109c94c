/*
 * Owns the stream connection and runs a blocking read loop on its own low-priority thread. Each
 * incoming message ends with a 0xFF byte and is decoded with StringUtil. Server heartbeats are
 * answered through NetStatusManager; all other messages go to DataProcessThread's receive pool.
 * Sending is called from the DataProcessThread loop and writes the encoded text straight to the
 * output stream. connect must succeed before start, because reading and writing both need the
 * streams it opens.
 */
package com.mivaza.game.common.net;

import com.mivaza.common.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * 主要负责网络通信的底层部分，属于socket进程
 */

public class SocketThread extends Thread{
    private StreamConnection conn = null ;
    private String url = null ;
    private OutputStream os ;
    private InputStream is ;
    private NetStatusManager netStatusManger = null ;
    public SocketThread(String url){
        super();
        this.url = url;
        this.setPriority(Thread.MIN_PRIORITY);
        this.netStatusManger = new NetStatusManager();
    }
    /**
     * 关闭网络连接，关闭输入输出流，并关闭连接器
     * @throws Exception
     */

    public void close() throws Exception {
        // Each resource is set to null after closing, so a second close skips it. An exception
        // from one close skips the ones after it.
        if(is!=null){
            this.is.close();
            this.is = null ;
        }
        if(os!=null){
            this.os.close();
            this.os = null ;
        }
        if(conn!=null){
            this.conn.close();
            this.conn = null ;
        }
        this.netStatusManger.close();
        System.gc();
    }
    /**
     * 建立与服务器端的连接，创建相应的连接器。
     * 并从连接器中提取输入输出流
     * @throws Exception
     */

    public void connect() throws Exception {
        conn = (StreamConnection)Connector.open(url,Connector.READ_WRITE);
        os = conn.openOutputStream() ;
        is = conn.openDataInputStream();
    }
    /**
     * 获取socket服务特网络数据包，
     * 1.检查是否服务器端的心跳包
     * 2.数据包入包
     * @throws Exception
     */
    private void getSocketCommand() throws Exception {
        if(is!=null){
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // 这里判断输入流的结束: the byte 0xFF ends a message, read() -1 ends the stream
            byte b ;
            int read ;
            // Casting to byte turns both 0xFF (255) and end of stream (-1) into -1, so either one
            // stops the loop. read keeps the int value so the two can be told apart.
            while((b = (byte)(read = is.read()))!=-1){
                bos.write(b);
            }
            // The exception ends run's loop and stops this thread.
            if(read==-1){
                throw new Exception("The server closed the connection.");
            }
            String strCommand = null ;
            // Two 0xFF bytes in a row leave an empty buffer, which is skipped.
            if(bos.size()>0){
                strCommand = StringUtil.decodeUTF(StringUtil.base64Decode(bos.toByteArray()));
                bos.reset();
                if(!this.netStatusManger.checkSHeartCmd(strCommand)){
                    DataProcessThread.addReceiveData(strCommand);
                }
            }
            bos = null ;
        }else{
            throw new Exception("Connect has not build.");
        }
    }
    /**
     * socket进程线程启动
     */

    public void run(){
        while(true){
            // getSocketCommand blocks inside this lock until a whole message or the end of the
            // stream arrives.
            synchronized(this){
                try{
                    // 提取出通过网络传输过来的命令，放入接受网络协议包的数据池。
                    // 如果传输的是服务器端心跳包(SHEART),则调用心跳包处理程序
                    getSocketCommand();
                }catch(Exception ex){
                    System.out.println(ex.getMessage());
                    ex.printStackTrace();
                    // Any read failure ends the thread for good; a new SocketThread is needed to
                    // read again.
                    break ;
                }
            }
        }
    }
    /**
     * 发送socket请求到服务器端
     * @param strCommand
     * @throws Exception
     */

    public void sendSocketCommand(String strCommand) throws Exception {
        if(os!=null){
            // No end byte is added to the sent text; the bytes are flushed at once.
            os.write(StringUtil.base64Encode(StringUtil.encodeUTF(strCommand)));
            os.flush();
            strCommand = null ;
        }else{
            throw new Exception("Connect has not build.");
        }
    }

}

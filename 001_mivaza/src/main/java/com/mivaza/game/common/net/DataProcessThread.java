/*
 * Runs the client's network loop on a low-priority thread. Every 50 ms it sends all queued
 * outgoing commands through the shared SocketThread, then hands each received command to the
 * registered IDataPackageListener. Both pools and the socket thread are static, so any code can
 * queue a package through the static add methods, and every instance shares one connection.
 * Producers add under the class lock; the loop swaps a full pool for an empty one under that same
 * lock, then works on the pool it took without holding the lock. The listener must be set before
 * the first package is received, because the receive step calls it directly.
 */
package com.mivaza.game.common.net;

import com.mivaza.common.util.StringUtil;
import com.mivaza.game.hall.IHall;

import java.util.Vector;

/**
 *    主通信进程 通信类
 */

public class DataProcessThread extends Thread{
    /**
     * Receives each incoming package with its command ID; null until setProcessListener is called.
     */
    private IDataPackageListener processor = null ;
    private String serverIP = null ;
    private String serverPort = null ;
    /**
     * Outgoing commands in send order; Vector(0,1) starts empty and grows one slot at a time. The
     * loop replaces this pool rather than clearing it each time it sends.
     */
    private static Vector sendPool = new Vector(0,1);
    private static Vector receivePool = new Vector(0,1) ;
    /**
     * Shared by all instances; run only connects while it is null, so a second thread reuses an
     * open connection.
     */
    private static SocketThread socketThread = null ;
    private IHall errorShower = null;
    /**
     * Loop flag, cleared by close or by a failed connect; run then ends after its current pass.
     */
    private boolean gameRunning = true ;
    public DataProcessThread(String serverIP,String serverPort,IHall errorShower){
        super();
        // The system properties mivaza.server.host and mivaza.server.port override the written address.
        this.serverIP = System.getProperty("mivaza.server.host") != null ? System.getProperty("mivaza.server.host") : serverIP ;
        this.serverPort = System.getProperty("mivaza.server.port") != null ? System.getProperty("mivaza.server.port") : serverPort ;
        this.setPriority(MIN_PRIORITY);
        this.errorShower = errorShower ;
    }
    /**
     * 将接收到的数据放入接收的数据包集合中
     * Adding and swapping a pool hold the class's lock, so no package lands in a pool already taken.
     */

    public static synchronized void addReceiveData(String strCmd){
        receivePool.addElement(strCmd);
    }

    /**
     * 将将要发送的数据放入发送的数据包集合中，备下一步发送时处理
     * @param strCmd
     * @param positionInSendPool
     * @throws Exception
     */

    public static synchronized void addSendData(String strCmd,int positionInSendPool) throws Exception {
        // Index 0 puts the command ahead of everything the loop has not yet taken. An index above
        // the pool's size makes insertElementAt throw ArrayIndexOutOfBoundsException.
        sendPool.insertElementAt(strCmd,positionInSendPool);

    }
    /**
     * 将将要发送的数据放入发送的数据包集合中，备下一步发送时处理
     * @param strCmd
     * @throws Exception
     */

    public static synchronized void addSendData(String strCmd) throws Exception {
        sendPool.addElement(strCmd);

    }
    /**
     * 正常退出网络线程，包括 所有的socket线程
     */

    public void close(){
        try{
            // Cleared first, so the loop stops even when closing the socket throws.
            gameRunning = false ;
            if(socketThread!=null){
                socketThread.close();
                // A new DataProcessThread connects again.
                socketThread = null ;
            }
        }catch(Exception ex){
            errorShower.showSystemError("关闭网络连接失败");
        }
    }
    /**
     * 处理所有的接受数据包集合中的数据包
     */
    private void processReceivePool() {
        // Returns early in the common empty case, which avoids taking the lock and building a new
        // Vector every 50 ms.
        if(receivePool.size()==0) return ;
        // 锁住接收集合，禁止即插
        Vector processingReceivePool ;
        synchronized(DataProcessThread.class){
            processingReceivePool = receivePool ;
            // From here producers add to the new pool, so the loop below iterates the taken one
            // without locking. A listener that queues packages during dispatch cannot block on the
            // lock.
            receivePool = new Vector(0,1);
        }
        String strCommand = null ;
        for(int i=0;i<processingReceivePool.size();i++){
            strCommand  = (String)processingReceivePool.elementAt(i);
            // 调用处理程序处理数据
            this.processor.processData(StringUtil.getCommand(strCommand), strCommand);
        }
        processingReceivePool = null ;
        System.gc();
    }
    /**
     * 发送所有的在发送数据池中的数据
     */
    private void processSendPool() {
        try{
            if(sendPool.size()==0) return ;
            // 锁住发送集合，禁止即插
            Vector processingSendPool ;
            synchronized(DataProcessThread.class){
                processingSendPool = sendPool ;
                sendPool = new Vector(0,1);
            }
            for(int i=0;i<processingSendPool.size();i++){
                // If one send throws, the rest of this batch is dropped, since its pool was
                // already replaced; the error goes to errorShower.
                socketThread.sendSocketCommand((String)processingSendPool.elementAt(i));
            }
            processingSendPool = null ;
            System.gc();
        }catch(Exception ex){
            errorShower.showSystemError("无法连接服务器");
        }
    }
    /**
     * 启动主线程，同时启动socket线程
     */

    public void run(){
        if(socketThread==null){
            try{
                startSocketThread(serverIP,serverPort);
            }catch(Exception ex){
                // Without a connection there is nothing to send or receive.
                gameRunning = false ;
                errorShower.showSystemError("无法连接服务器");
            }

        }
        // Each pass sends first, then dispatches received packages, then sleeps 50 ms. An
        // exception is reported but does not end the loop.
        while(this.gameRunning){
            try{
                processSendPool();
                processReceivePool();
                Thread.sleep(50);
            }catch(Exception ex){
                System.out.println(ex.getMessage());
                ex.printStackTrace();
                errorShower.showSystemError("致命的异常");
            }
        }
    }
    /**
     * 设定可以接收socket数据包的监听器
     * @param processor
     */

    public void setProcessListener(IDataPackageListener processor){
        this.processor = processor;
    }
    /**
     * 开启socket线程，并设置相应的网络参数
     * @param serverIP
     * @param serverPort
     * @throws Exception
     */

    private void startSocketThread(String serverIP,String serverPort) throws Exception {
        // Connects before starting the reader thread, so a failed connect throws here and the
        // thread is never started.
        socketThread = new SocketThread("socket://"+serverIP+":"+serverPort);
        socketThread.connect();
        socketThread.start();
    }

}

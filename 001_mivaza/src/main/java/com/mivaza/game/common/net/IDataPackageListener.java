package com.mivaza.game.common.net;

/**
 * 处理监听程序接口
 */

public interface IDataPackageListener {
    /**
     * 处理一个接收到的数据包
     * @param foreHead 数据包的命令ID
     * @param socketCommand 完整的数据包
     */

    public void processData(String foreHead,String socketCommand);
}

package com.ralvalor.pki.gmssl.dongjin.pool;

/**
 * HSM连接提供者
 *
 */
public interface HsmConnectionProvider {

    /**
     * 从连接池中获取一个连接
     *
     * @return
     */
    HsmConnection getConnection();

    /**
     * 释放连接,实际上是将连接返回到连接池
     *
     * @param connection
     */
    void releaseConnection(HsmConnection connection);
}

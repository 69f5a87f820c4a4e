/*
 * Contract for borrowing an HsmConnection and handing it back after use.
 */
package com.ralvalor.pki.gmssl.sdf.yunhsm.pool;

/**
 * @define 密码机连接池接口
 */
public interface HsmConnectionProvider {

    HsmConnection getConnection();

    void releaseConnection(HsmConnection connection);
}

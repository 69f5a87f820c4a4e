package com.ralvalor.pki.gmssl.sdf.pcie.pool;

/**
 * combo: 设备连接所在层的对外接口定义
 * descrition: 定义访问设备的连接池对外方法
 */
public interface PcieConnectionPrivoider {

    /**
     * 从连接池中获取一个连接
     * @return 连接
     */
    PcieConnection getConnection();

    /**
     * 向连接池中释放一个连接
     * @param connection 要返回的连接
     */
    void releaseConnection(PcieConnection connection);
}

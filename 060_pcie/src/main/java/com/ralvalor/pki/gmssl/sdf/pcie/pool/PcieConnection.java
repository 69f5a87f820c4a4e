/*
 * Holds one session on a device handle that the caller opened and passes in, so several
 * connections can share one device. The constructor opens the session into ses on that dev, the
 * getters and getDeviceInfo use both handles, close ends only the session, and isConnection checks
 * the session by reading device info.
 */
package com.ralvalor.pki.gmssl.sdf.pcie.pool;

import com.ralvalor.pcie.SDFAPI;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.gmssl.sdf.pcie.PcieSdfSDKUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 连接池对象：共享打开的设备，每个连接持有自己的会话
 */
public class PcieConnection {
    private Logger logger = LoggerFactory.getLogger(getClass());

    private SDFAPI sdfApi;

    private long[] dev;

    private long[] ses = {0};

    public PcieConnection(SDFAPI sdfApi, long[] dev) throws SdfSDKException {
        this.sdfApi = sdfApi;
        this.dev = dev;
        PcieSdfSDKUtils.openSession(sdfApi, dev, ses);
    }

    public SDFAPI getSdfApi() {
        return sdfApi;
    }

    public long getDev() {
        return dev[0];
    }

    public long getSes() {
        return ses[0];
    }

    public String getDeviceInfo() throws SdfSDKException {
        return PcieSdfSDKUtils.getDeviceInfo(sdfApi, dev, ses);
    }

    /**
     * 关闭会话
     */
    public void close() throws SdfSDKException {
        // Only the session is closed here; the dev handle is left open for the other connections
        // that share it.
        PcieSdfSDKUtils.closeSession(sdfApi, dev, ses);
    }

    /**
     * 以获取设备信息检查会话是否可用
     */
    public boolean isConnection() {
        // A failed device-info read is taken to mean the session is unusable, so the exception is
        // logged at debug and turned into false instead of being thrown.
        try {
            getDeviceInfo();
            return true;
        } catch (SdfSDKException e) {
            logger.debug("getDeviceInfo session = {}", ses[0], e);
            return false;
        }
    }
}

/*
 * Opens a session on the caller's device handle as soon as it is built, exposes both handles,
 * checks the session with a device-info call and closes only the session. The dev array is held by
 * reference, so getDev always reads index 0 of the caller's array as it stands now.
 */
package com.ralvalor.pki.gmssl.sdf.yunhsm.pool;

import com.ralvalor.hsm.api.SdfApi;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.gmssl.sdf.yunhsm.YunhsmSdfSDKUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 连接池对象：共享打开的设备，每个连接持有自己的会话
 */
public class HsmConnection {
    private Logger logger = LoggerFactory.getLogger(getClass());

    private SdfApi sdfApi;

    private long[] dev;

    /**
     * One-element out-parameter: openSession writes the session handle into index 0.
     */
    private long[] ses = {0};

    public HsmConnection(SdfApi sdfApi, long[] dev) throws SdfSDKException {
        this.sdfApi = sdfApi;
        this.dev = dev;
        YunhsmSdfSDKUtils.openSession(sdfApi, dev, ses);
    }

    public SdfApi getSdfApi() {
        return sdfApi;
    }

    public long getSes() {
        return ses[0];
    }

    public long getDev() {
        return dev[0];
    }

    /**
     * 关闭会话
     */
    public void close() throws SdfSDKException {
        YunhsmSdfSDKUtils.closeSession(sdfApi, dev, ses);
    }

    /**
     * 以获取设备信息检查会话是否可用
     */
    public boolean isConnection() {
        try {
            YunhsmSdfSDKUtils.getDeviceInfo(sdfApi, dev, ses);
            return true;
        } catch (SdfSDKException e) {
            logger.debug("getDeviceInfo session = {}", ses[0], e);
            return false;
        }
    }
}

/*
 * Opens its own device and one session on it in the constructor, and closes both in close. A
 * device opened from a configuration path is used when the HSM type is HsmType.HSM; otherwise the
 * default device is opened. Then the device is initialized with that path and a session is opened.
 * id, startTime and holder are only stored here for whoever manages the connection.
 */
package com.ralvalor.pki.gmssl.sdf.yunhsm;

import com.ralvalor.hsm.api.SdfApi;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.gmssl.sdf.yunhsm.pool.HsmType;
import com.ralvalor.pki.gmssl.sdf.yunhsm.pool.HsmUtils;

/**
 * HsmConnectionPool 中的连接：自己打开设备和会话，close 时一起关闭
 */
public class HsmConnection {

    private SdfApi sdfApi = new SdfApi();

    private long[] dev = {0};

    private long[] ses = {0};

    private int id;

    private long startTime;

    private Thread holder;

    public HsmConnection() throws SdfSDKException {
        String configPath = YunhsmSdfSDKUtils.getConfigPath(HsmUtils.getHsmType());
        if (HsmUtils.getHsmType() == HsmType.HSM) {
            YunhsmSdfSDKUtils.openDeviceWithPath(sdfApi, configPath, dev);
        } else {
            YunhsmSdfSDKUtils.openDevice(sdfApi, dev);
        }
        // If initialize or openSession fails, the device opened just above is closed so its handle
        // does not stay open, and the first exception is rethrown.
        try {
            YunhsmSdfSDKUtils.initialize(sdfApi, dev, configPath);
            YunhsmSdfSDKUtils.openSession(sdfApi, dev, ses);
        } catch (SdfSDKException e) {
            try {
                YunhsmSdfSDKUtils.closeDevice(sdfApi, dev);
            } catch (SdfSDKException ignored) {
                // keep the original exception
            }
            throw e;
        }
    }

    public String getDeviceInfo() throws SdfSDKException {
        return YunhsmSdfSDKUtils.getDeviceInfo(sdfApi, dev, ses);
    }

    /**
     * 关闭会话和设备
     */
    public void close() throws SdfSDKException {
        try {
            YunhsmSdfSDKUtils.closeSession(sdfApi, dev, ses);
        } finally {
            YunhsmSdfSDKUtils.closeDevice(sdfApi, dev);
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public Thread getHolder() {
        return holder;
    }

    public void setHolder(Thread holder) {
        this.holder = holder;
    }

    public long getDev() {
        return dev[0];
    }

    public long getSes() {
        return ses[0];
    }
}

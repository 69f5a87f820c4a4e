/*
 * Wraps one HSM API instance together with one session handle taken from it when the object is
 * built. reopen releases that handle and takes a fresh one, while close only releases it.
 * isConnection probes the session by reading device information; the pool factory relies on it to
 * validate and destroy connections.
 */
package com.ralvalor.pki.gmssl.dongjin.pool;

import com.dj.SJJ1805.HsmSJJ1805APIIns;
import com.sun.jna.Pointer;
import com.ralvalor.pki.gmssl.dongjin.DongJinSdfSDKUtils;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 连接池,一个对象
 */
public class HsmConnection {
    private Logger logger = LoggerFactory.getLogger(getClass());
    private HsmSJJ1805APIIns inst;
    /**
     * volatile so that a handle replaced by reopen under the object lock is seen by getSes and
     * getDeviceInfo, which read it without locking.
     */
    private volatile Pointer sessionHande;

    /**
     * id and startTime are held for callers; this class never reads them.
     */
    private int id;

    private long startTime;


    public HsmConnection(HsmSJJ1805APIIns inst) {
        this.inst = inst;

        sessionHande = inst.getSessionHande();
    }

    public HsmSJJ1805APIIns getInst() {
        return inst;
    }

    public Pointer getSes() {
        return sessionHande;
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

    /**
     * 刷新句柄
     *
     * @throws SdfSDKException
     */
    public synchronized void reopen() throws SdfSDKException {
        // The old handle is released before the field is overwritten, otherwise it would be lost
        // without a release call.
        close();

        sessionHande = inst.getSessionHande();
    }

    /**
     * 关闭句柄
     *
     * @throws SdfSDKException
     */
    public synchronized void close() throws SdfSDKException {
        inst.releaseSessionHandle(sessionHande);
    }


    public String getDeviceInfo() throws SdfSDKException {
        return DongJinSdfSDKUtils.getDeviceInfo(inst, sessionHande);
    }

    /**
     * 检查连接池的有效性
     *
     * @return
     */
    public boolean isConnection() {
        // Any SdfSDKException from the probe means false and is logged only at debug level.
        try {
            this.getDeviceInfo();
            return true;
        } catch (SdfSDKException e) {
            logger.debug("getDeviceInfo  session = {}", sessionHande.toString(), e);
            return false;
        }
    }
}

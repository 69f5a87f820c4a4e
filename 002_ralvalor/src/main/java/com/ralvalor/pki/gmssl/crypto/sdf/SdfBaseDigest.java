/*
 * Base for hash digests computed on a device through SdfSDK, fitted to Bouncy Castle's
 * ExtendedDigest interface. Subclasses supply init to start a device hash. update appends each
 * input to the in buffer and feeds it to the device, starting the hash on first use. doFinal reads
 * the result and then clears both the buffer and the started flag. Because the buffer holds every
 * byte since the hash began, copyIn can replay it into a cloned SDK session to copy a running
 * digest.
 */
package com.ralvalor.pki.gmssl.crypto.sdf;

import com.ralvalor.pki.gmssl.sdf.SdfSDK;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.gmssl.sdf.yunhsm.YunhsmSdfSDK;

import org.bouncycastle.crypto.ExtendedDigest;
import org.bouncycastle.util.Memoable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class SdfBaseDigest implements ExtendedDigest, Memoable {

    protected Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Holds all bytes fed since the current hash began. It is emptied by resetInit and replayed by
     * copyIn.
     */
    private byte[] in = new byte[0];

    /**
     * 标识是否已经初始化 true：是,false 否
     */
    private volatile boolean isInit = false;

    protected SdfSDK sdfSDK;

    public SdfBaseDigest() throws SdfSDKException {
        this(SdfCryptoType.YUNHSM);
    }

    public SdfBaseDigest(SdfCryptoType sdfCryptoType) throws SdfSDKException {
        this(sdfCryptoType.getSdfSDK());
    }

    public SdfBaseDigest(SdfSDK sdfSDK) throws SdfSDKException {
        this.sdfSDK = sdfSDK;
        this.sdfSDK.init();
    }

    protected abstract void init() throws SdfSDKException;

    /**
     * Synchronized together with resetInit so that the device init and the flag change happen as
     * one step.
     */
    private synchronized void checkInit() throws SdfSDKException {
        if(!isInit) {
            init();
            isInit = true;
        }
    }

    private synchronized void resetInit(){
        if(isInit) {
            in = new byte[0];
            isInit = false;
        }
    }

    /**
     * Takes a cloned SDK session, starts a hash on it and replays the other digest's buffered
     * bytes through update, which also appends them to this object's buffer.
     */
    protected void copyIn(SdfBaseDigest t) throws SdfSDKException {
        sdfSDK = SdfCryptoType.cloneSdfSDK(t.sdfSDK);
        sdfSDK.init();
        checkInit();
        if (t.in != null) {
            this.update(t.in, 0, t.in.length);
        }
    }

    @Override
    public void update(byte in) {
        byte[] data = new byte[]{in};
        this.update(data, 0, data.length);
    }

    @Override
    public void update(byte[] in, int inOff, int len) {
        // A zero len is only logged; the code still runs and passes an empty array to hashUpdate.
        if(in.length == 0 || len == 0) logger.info("update len=0, do nothing.");
        byte[] data = new byte[len];
        System.arraycopy(in, inOff, data, 0, len);

        // 补充计算的数据
        byte[] out = new byte[this.in.length + len];
        System.arraycopy(this.in, 0, out, 0, this.in.length);
        System.arraycopy(data, 0, out, this.in.length, len);
        this.in = out;

        try {
            // 检查计算是否初始化，如果没有进行初始化
            checkInit();

            // 对数据进行更新计算，返回计算结果
            while (len > 4096) {
                // Input goes to the device in 4096-byte pieces. For example, 10000 bytes become
                // 4096 and 4096 in the loop, then the last 1808 bytes; exactly 4096 bytes skip the
                // loop and go in one call.
                byte[] m = new byte[4096];
                System.arraycopy(data, 0, m, 0, m.length);
                sdfSDK.hashUpdate(m);
                len -= 4096;
                byte[] dataNow = new byte[(data.length - m.length)];
                System.arraycopy(data, m.length, dataNow, 0, data.length - m.length);
                data = dataNow;
            }
            sdfSDK.hashUpdate(data);
        } catch (SdfSDKException e) {
            // Device errors are logged and rethrown as an unchecked exception.
            logger.error("update error in.length={} len={}", data.length, len, e.getMessage());
            throw new IllegalStateException("update error", e);
        }
    }

    @Override
    public int doFinal(byte[] out, int outOff) {
        // Returns getDigestSize once hashFinal succeeded.
        int length = getDigestSize();
        try {
            checkInit();
            byte[] res = sdfSDK.hashFinal(length);
            System.arraycopy(res, 0, out, outOff, res.length);
        } catch (SdfSDKException e) {
            logger.error("doFinal", e);
            throw new IllegalStateException("doFinal error", e);
        }
        finally {
            // 清空待计算的数据，并且设置初始化为未初始化
            resetInit();
        }

        return length;
    }

    @Override
    public void reset() {
        try {
            byte[] resBuf = new byte[getDigestSize()];
            // A hash in progress is finished and its result thrown away, so the device hash is
            // closed before a new one starts.
            if(isInit) {
                doFinal(resBuf, 0);
            }
            // 清空待计算的数据，并且设置初始化为未初始化
            resetInit();

            // reset leaves a fresh hash already started, so the next update does not call init
            // again. Device errors raised here are logged and not rethrown.
            checkInit();
        } catch (SdfSDKException e) {
            logger.error("reset error", e);
        }
    }

    /**
     * Releases the connection only for YunhsmSdfSDK. For other SDKs it just drops the buffered
     * input, and in either case the next update starts a new hash.
     */
    public void releaseConnection() {
        if(sdfSDK instanceof YunhsmSdfSDK) {
            ((YunhsmSdfSDK)sdfSDK).releaseConnection();
        }
        // 清空待计算的数据，并且设置初始化为未初始化
        resetInit();
    }

    public void release() throws SdfSDKException {
        if(sdfSDK != null) {
            sdfSDK.release();
        }
    }

}

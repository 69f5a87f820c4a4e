/*
 * Base for Bouncy Castle digests computed on an SDF device. Subclasses supply init, which opens a
 * device hash session, and the digest size. The first update after construction or after doFinal
 * opens a session lazily. update streams data to the device and also keeps every byte in a local
 * buffer, so copyIn can rebuild the same state on a cloned SDK by replaying it. doFinal reads the
 * result and clears the session flag and the buffer.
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


    protected SdfSDK sdfSDK;
    /**
     * Holds all input since the session opened. Only resetInit clears it, so it grows with the
     * message length.
     */
    private byte[] in = new byte[]{};
    private volatile boolean isInit = false;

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

    private synchronized void checkInit() throws SdfSDKException {
        if (!isInit) {
            init();
            isInit = true;
        }
    }

    private synchronized void resetInit() {
        if (isInit) {
            in = new byte[]{};
            isInit = false;
        }
    }

    /**
     * Used for Memoable copies. It takes a clone of the source's SDK, opens a fresh session and
     * replays the source's buffered bytes, which also fills this buffer.
     */
    protected void copyIn(SdfBaseDigest t) throws SdfSDKException {
        sdfSDK = SdfCryptoType.cloneSdfSDK(t.sdfSDK);
        sdfSDK.init();
        checkInit();
        if (null != t.in) {
            update(t.in, 0, t.in.length);
        }
    }

    @Override
    public void update(byte in) {
        byte[] data = new byte[]{in};
        update(data, 0, data.length);
    }

    @Override
    public void update(byte[] in, int inOff, int len) {
        // Zero length is only logged. The code goes on and sends an empty array to hashUpdate.
        if (in.length == 0 || len == 0) {
            logger.info("update len=0, do nothing.");
        }
        byte[] data = new byte[len];
        System.arraycopy(in, inOff, data, 0, len);

        byte[] out = new byte[this.in.length + len];
        System.arraycopy(this.in, 0, out, 0, this.in.length);
        System.arraycopy(data, 0, out, this.in.length, len);
        this.in = out;
        try {
            checkInit();

            // Feeds the device in 4096-byte pieces, so len 10000 goes as 4096, 4096, then 1808 in
            // the final call. Exactly 4096 bytes go in one call.
            while (len > 4096) {
                byte[] m = new byte[4096];
                System.arraycopy(data, 0, m, 0, m.length);
                sdfSDK.hashUpdate(m);
                len = len - 4096;
                byte[] dataNow = new byte[data.length - m.length];
                System.arraycopy(data, m.length, dataNow, 0, data.length - m.length);
                data = dataNow;
            }
            sdfSDK.hashUpdate(data);
        } catch (SdfSDKException e) {
            // SDK failures are logged and rethrown as an unchecked exception. The buffered input
            // has already grown by then.
            logger.error("update error in.length={} len={}", data.length, len, e.getMessage());
            throw new IllegalStateException("update error", e);
        }
    }

    /**
     * The result is written into out at outOff, which needs getDigestSize bytes of room.
     */
    @Override
    public int doFinal(byte[] out, int outOff) {
        int length = getDigestSize();
        // The session is always closed in finally, so the next update opens a new one. The digest
        // size is returned once hashFinal succeeded.
        try {
            checkInit();
            byte[] res = sdfSDK.hashFinal(length);
            System.arraycopy(res, 0, out, outOff, res.length);
        } catch (SdfSDKException e) {
            logger.error("doFinal", e);
            throw new IllegalStateException("doFinal error", e);
        } finally {
            /** should be init by update automatic. */
            resetInit();
        }
        return length;
    }

    /**
     * Any open session is finished first and its result thrown away, then a new session is opened
     * at once. SDK errors here are logged and not thrown.
     */
    @Override
    public void reset() {
        try {
            byte[] resBuf = new byte[this.getDigestSize()];

            if (isInit) {
                /** finish the previous hash */
                doFinal(resBuf, 0);
            }

            resetInit();
            checkInit();
        } catch (SdfSDKException e) {
            logger.error("reset error", e);
        }
    }

    /**
     * For a Yunhsm SDK the connection is dropped, and the session state is cleared so the next
     * update opens a new session.
     */
    public void releaseConnection() {
        if (sdfSDK instanceof YunhsmSdfSDK) {
            ((YunhsmSdfSDK) sdfSDK).releaseConnection();
        }
        resetInit();
    }

    public void release() throws SdfSDKException {
        if (null != sdfSDK) {
            sdfSDK.release();
        }
    }
}

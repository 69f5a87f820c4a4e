/*
 * Adapts device SM3 hashing to the Bouncy Castle ExtendedDigest and Memoable interfaces. Each
 * update is sent to the device and also appended to the in buffer, and copy or reset(Memoable)
 * uses that buffer to rebuild the same state on a cloned SDK by replaying the bytes. isInit
 * records whether a device hash session is open: the constructors open one, doFinal closes it, and
 * the next update reopens it through checkInit. The reopened session uses the ID and public key
 * when both were given, and plain SM3 otherwise. Call release when done to close the SDK.
 */
package com.ralvalor.pki.gmssl.crypto.sdf;

import com.ralvalor.pki.gmssl.sdf.SdfSDK;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.gmssl.sdf.bean.SdfAlgIdHash;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCPublicKey;

import org.bouncycastle.crypto.ExtendedDigest;
import org.bouncycastle.util.Memoable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 提供一共两种构造：
 * 1、使用默认ID及其公钥
 * 2、使用外部指定ID及其公钥
 * 使用默认构造，则内部采用默认 ID及其公钥进行哈希，若需要指定其他 ID及其公钥，则使用第二种方式
 */
public class SdfSM3Digest implements ExtendedDigest, Memoable {
    /**
     * The suffix is the hash code of the Class object, so it is the same for every instance.
     */
    private Logger logger = LoggerFactory.getLogger(this.getClass().getName() + "[" + this.getClass().hashCode() + "]");

    private static final int DIGEST_LENGTH = 32;
    /**
     * Reported by getByteLength as the internal block length in bytes.
     */
    private static final int BYTE_LENGTH = 64;

    private SdfSDK sdfSDK;
    /**
     * Used together with publicKey; when both are non-null, checkInit reopens the session with the
     * ID-based hash init.
     */
    private byte[] pucID;
    private SdfECCPublicKey publicKey;

    /**
     * Holds every byte passed to update since the last doFinal, starting empty, so a copy can
     * replay it.
     */
    private byte[] in = new byte[0];
    private volatile boolean isInit = false;

    /**
     * 默认使用云端加密机
     */
    public SdfSM3Digest() throws SdfSDKException {
        this(SdfCryptoType.YUNHSM);
    }

    /**
     * 外部指定 sdfSDK
     */
    public SdfSM3Digest(SdfCryptoType sdfCryptoType) throws SdfSDKException {
        this(sdfCryptoType.getSdfSDK());
    }

    /**
     * 外部指定 sdfSDK
     * @param sdfSDK 加密机
     */
    public SdfSM3Digest(SdfSDK sdfSDK) throws SdfSDKException {
        this.sdfSDK = sdfSDK;
        this.sdfSDK.init();
        // Opens a plain SM3 session right away, so the first update finds isInit true.
        this.init();
    }

    public SdfSM3Digest(SdfSDK sdfSDK, byte[] pucID, SdfECCPublicKey publicKey) throws SdfSDKException {
        this.sdfSDK = sdfSDK;
        this.sdfSDK.init();
        this.init(pucID,publicKey);
    }

    public SdfSM3Digest(SdfCryptoType sdfCryptoType, byte[] pucID, SdfECCPublicKey publicKey) throws SdfSDKException {
        this.reset();
        this.sdfSDK = sdfCryptoType.getSdfSDK();
        this.sdfSDK.init();
        this.init(pucID,publicKey);
    }

    /**
     * The new digest gets its own cloned SDK and replays the source's buffered bytes.
     */
    public SdfSM3Digest(SdfSM3Digest source) throws SdfSDKException {
        copyIn(source);
    }

    private void init() throws SdfSDKException {
        this.sdfSDK.hashInit(SdfAlgIdHash.SGD_SM3);
        this.isInit = true;
    }

    private void init(byte[] pucID, SdfECCPublicKey publicKey) throws SdfSDKException {
        this.pucID = pucID;
        // Both values are stored before hashInit, so checkInit can reopen the same variant after
        // doFinal.
        this.publicKey = publicKey;
        this.sdfSDK.hashInit(SdfAlgIdHash.SGD_SM3,pucID,publicKey);
        this.isInit = true;
    }

    private void checkInit() throws SdfSDKException {
        if (!this.isInit) {
            // Both values must be non-null to use the ID variant; otherwise plain SM3 is started.
            if(this.publicKey != null && this.pucID != null){
                this.init(this.pucID,this.publicKey);
            }
            else{
                this.init();
            }
        }
    }

    /**
     * copy in，即用另一个 SdfSM3Digest 的状态初始化当前对象
     */
    private void copyIn(SdfSM3Digest source) throws SdfSDKException {
        // reset(other) 时先释放当前持有的设备，再换成新的实例
        this.release();
        // Cloning the SDK gives the copy its own device session, independent of the source.
        this.sdfSDK = SdfCryptoType.cloneSdfSDK(source.sdfSDK);
        this.sdfSDK.init();
        this.publicKey = source.publicKey;
        this.pucID = source.pucID;
        // The source buffer reference is taken before this.in is cleared, so the replay still has
        // the bytes when source is this object.
        byte[] sourceIn = source.in;
        this.in = new byte[0];
        // With isInit false, checkInit opens a new session of the same variant as the source.
        this.isInit = false;

        this.checkInit();
        if (sourceIn != null) {
            // Replaying goes through update, which both refills this.in and feeds the device; for
            // example, 5 buffered bytes become one hashUpdate of 5 bytes and a 5-byte buffer.
            this.update(sourceIn, 0, sourceIn.length);
        }
    }

    @Override
    public String getAlgorithmName() {
        return "SM3";
    }

    @Override
    public int getDigestSize() {
        return SdfSM3Digest.DIGEST_LENGTH;
    }

    @Override
    public void update(byte in) {
        byte[] data = new byte[]{in};
        this.update(data, 0, data.length);
    }

    @Override
    public void update(byte[] in, int inOff, int len) {
        // 输入数据
        byte[] data = new byte[len];
        // The caller's range is copied, so later changes to their array do not alter the buffer.
        System.arraycopy(in, inOff, data, 0, len);

        // 保存一份[方便克隆]
        byte[] out = new byte[this.in.length + len];
        System.arraycopy(this.in, 0, out, 0, this.in.length);
        System.arraycopy(data, 0, out, this.in.length, len);
        // The buffer grows by len on each call; for example, 3 stored bytes plus a 4-byte update
        // give a new 7-byte array.
        this.in = out;

        // 哈希计算
        try {
            // Reopens the session if a previous doFinal closed it.
            this.checkInit();
            this.sdfSDK.hashUpdate(data);
        } catch (SdfSDKException e) {
            logger.error("update " + in.length, e);
            // Device errors become IllegalStateException because Digest.update declares no checked
            // exception.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public int doFinal(byte[] out, int outOff) {
        try {
            byte[] res = this.sdfSDK.hashFinal();
            // Copies res.length bytes from the device result into out at outOff.
            System.arraycopy(res, 0, out, outOff, res.length);
        } catch (SdfSDKException e) {
            logger.error("doFinal", e);
            throw new IllegalStateException(e.getMessage(), e);
        } finally {
            // In finally, so even on failure the session counts as closed and the next update
            // starts a fresh hash.
            this.isInit = false;
            // 哈希结束后清空已保存的数据，避免下一次计算的克隆带入旧数据
            this.in = new byte[0];
        }
        return SdfSM3Digest.DIGEST_LENGTH;
    }

    @Override
    public void reset() {

    }

    @Override
    public int getByteLength() {
        return SdfSM3Digest.BYTE_LENGTH;
    }

    /**
     * 释放资源
     */
    public void release() throws SdfSDKException {
        if (this.sdfSDK != null) {
            this.sdfSDK.release();
        }
    }

    @Override
    public Memoable copy() {
        try {
            // Goes through the copy constructor, so the copy holds its own SDK clone.
            return new SdfSM3Digest(this);
        } catch (SdfSDKException e) {
            logger.error("Memoable copy", e);
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public void reset(Memoable other) {
        // other must be an SdfSM3Digest; any other Memoable throws ClassCastException.
        SdfSM3Digest otherDigest = (SdfSM3Digest) other;
        try {
            this.copyIn(otherDigest);
        } catch (SdfSDKException e) {
            logger.error("reset copy in error", e);
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}

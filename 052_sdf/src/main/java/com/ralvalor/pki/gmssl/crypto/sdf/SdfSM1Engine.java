/*
 * Adapts an SDF hardware device to the Bouncy Castle BlockCipher interface for SM1, so mode and
 * padding classes can drive it one 16-byte block at a time. A constructor obtains the SDK and
 * opens it, init imports the key into the device and keeps the returned handle with the direction,
 * and processBlock sends each block to the device and copies the result back. A fresh zero IV is
 * used on every call, so each block's result depends only on that block and the key. Call release
 * at the end to destroy the key handle and close the SDK.
 */
package com.ralvalor.pki.gmssl.crypto.sdf;

import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.sdf.SdfSDK;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.gmssl.sdf.bean.SdfAlgIdSymmetric;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.params.KeyParameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SdfSM1Engine implements BlockCipher {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Sizes the data copy and the IV, and is the value both getBlockSize and processBlock return.
     */
    private static final int BLOCK_SIZE = 16;

    private SdfSDK sdfSDK;
    /**
     * Device key handle from importKey; null until init succeeds, and destroyed on re-init and on
     * release.
     */
    private long[] phKeyHandle;
    private boolean forEncryption;

    public SdfSM1Engine() throws SdfSDKException {
        this(SdfCryptoType.YUNHSM);
    }

    public SdfSM1Engine(SdfCryptoType sdfCryptoType) throws SdfSDKException {
        this(sdfCryptoType.getSdfSDK());
    }

    /**
     * The SDK is opened here, so device failures surface as SdfSDKException at construction rather
     * than at init.
     */
    public SdfSM1Engine(SdfSDK sdfSDK) throws SdfSDKException {
        this.sdfSDK = sdfSDK;
        this.sdfSDK.init();
    }

    @Override
    public void init(boolean forEncryption, CipherParameters params) throws IllegalArgumentException {
        if (params instanceof KeyParameter) {
            byte[] key = ((KeyParameter) params).getKey();
            if (key.length != 16) {
                throw new IllegalArgumentException("SM4 requires a 128 bit key");
            }
            try {
                // The old key is destroyed before the new one is imported, so repeated init calls
                // do not leave keys behind in the device.
                if (this.phKeyHandle != null) {
                    sdfSDK.destroyKey(this.phKeyHandle);
                    this.phKeyHandle = null;
                }
                this.phKeyHandle = sdfSDK.importKey(key);
                // The direction is set only after the import succeeds; if the import fails, the
                // old handle is already gone and phKeyHandle stays null.
                this.forEncryption = forEncryption;
            } catch (SdfSDKException e) {
                logger.error("init import key", e);
                throw new IllegalArgumentException("SDF SM4 init - import key error");
            }
        } else {
            // A null params is not a KeyParameter and reaches params.getClass(), which throws
            // NullPointerException.
            throw new IllegalArgumentException("invalid parameter passed to SM4 init - "
                    + params.getClass().getName());
        }
    }

    @Override
    public String getAlgorithmName() {
        return "SM1";
    }

    @Override
    public int getBlockSize() {
        return SdfSM1Engine.BLOCK_SIZE;
    }

    @Override
    public int processBlock(byte[] in, int inOff, byte[] out, int outOff) throws DataLengthException, IllegalStateException {
        logger.debug("processBlock in len {}",in.length);
        try {
            byte[] data = new byte[SdfSM1Engine.BLOCK_SIZE];
            // Exactly 16 bytes are copied from inOff; System.arraycopy throws
            // IndexOutOfBoundsException if in holds fewer than inOff + 16 bytes.
            System.arraycopy(in, inOff, data, 0,SdfSM1Engine.BLOCK_SIZE);
            logger.debug("processBlock data len {}",data.length);

            // java 无 iv
            byte[] iv = new byte[SdfSM1Engine.BLOCK_SIZE];
            GMSSLByteArrayUtils.printHexBinary(logger, "processBlock iv",iv);

            if (forEncryption) {
                // Only the first 16 bytes of the device output are copied to out at outOff.
                byte[] pucEncData = sdfSDK.encrypt(phKeyHandle, SdfAlgIdSymmetric.SGD_SM1_CBC, iv, data);
                System.arraycopy(pucEncData, 0, out, outOff, SdfSM1Engine.BLOCK_SIZE);
            } else {
                byte[] decrypted = sdfSDK.decrypt(phKeyHandle, SdfAlgIdSymmetric.SGD_SM1_CBC, iv, data);
                System.arraycopy(decrypted, 0, out, outOff, SdfSM1Engine.BLOCK_SIZE);
            }
        } catch (SdfSDKException e) {
            logger.error("processBlock", e);
            // Device errors are rethrown as DataLengthException, keeping only the message.
            throw new DataLengthException(e.getMessage());
        }
        logger.debug("processBlock out len {}",out.length);
        return SdfSM1Engine.BLOCK_SIZE;
    }

    @Override
    public void reset() {

    }

    /**
     * 释放资源
     */
    public void release() throws SdfSDKException {
        if (sdfSDK != null) {
            if (phKeyHandle != null) {
                // The handle is set to null after destruction, so a second release does not
                // destroy it again.
                sdfSDK.destroyKey(phKeyHandle);
                phKeyHandle = null;
            }
            sdfSDK.release();
        }
    }
}

/*
 * Runs AES-CCM authenticated encryption or decryption on a device reached through SdfSDK. init
 * starts the SDK, imports the raw key from AEADParameters to get a device key handle, and keeps
 * the parameters. doFinal then sends the whole message to the device in one call, together with
 * that handle, the nonce, the tag length and the associated data. init must run before doFinal,
 * and release destroys the handle and releases the SDK.
 */
package com.ralvalor.pki.gmssl.crypto.sdf;

import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.sdf.SdfSDK;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.gmssl.sdf.bean.SdfAlgIdAead;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.params.AEADParameters;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SdfAeadCipher {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    private static final int BLOCK_SIZE = 16;

    private SdfSDK sdfSDK;

    /**
     * Device handle for the imported key. It is set only by init, and it is destroyed before a
     * replacement key is imported or on release.
     */
    private long[] phKeyHandle;
    private byte[] key;

    /**
     * Set once sdfSDK.init succeeds in init, so release knows there is an SDK session to close.
     */
    private boolean sdkInitialised;

    private boolean forEncryption;

    private AEADParameters aeadParameters;



    public SdfAeadCipher() throws SdfSDKException {
        this(SdfCryptoType.YUNHSM);
    }

    public SdfAeadCipher(SdfCryptoType sdfCryptoType) throws SdfSDKException {
        this(sdfCryptoType.getSdfSDK());
    }

    /**
     * The SDK is not initialised here; init does that each time it is called.
     */
    public SdfAeadCipher(SdfSDK sdfSDK) throws SdfSDKException {
        this.sdfSDK = sdfSDK;
    }

    public byte[] getKey() {
        return key;
    }

    public void init(boolean forEncryption, CipherParameters params) throws IllegalArgumentException {
        try {
            sdfSDK.init();
            sdkInitialised = true;
        } catch (SdfSDKException e) {
            throw new IllegalArgumentException("sdf SDK init error", e);
        }
        if (params instanceof AEADParameters) {
            aeadParameters = (AEADParameters) params;
            this.forEncryption = forEncryption;
            key = aeadParameters.getKey().getKey();
            try {
                // A repeated init destroys the old handle first, so each cipher holds at most one
                // imported key on the device.
                if (phKeyHandle != null) {
                    sdfSDK.destroyKey(phKeyHandle);
                    phKeyHandle = null;
                }
                phKeyHandle = sdfSDK.importKey(key);
            } catch (SdfSDKException e) {
                logger.error("SDF AEAD init import key", e);
                throw new IllegalArgumentException("SDF AEAD init - import key error");
            }
        }
        else {
            throw new IllegalArgumentException(
                    "invalid parameter passed to SdfAeadCipher init - " + params.getClass().getName());
        }
    }

    public String getAlgorithmName() {
        return "AEAD";
    }

    public int getBlockSize() {
        return BLOCK_SIZE;
    }

    /**
     * There is no update step. ct must hold the whole input for a single pass, and the algorithm
     * id passed to the device is always SGD_AES_CCM_128.
     */
    public byte[] doFinal(byte[] ct) throws DataLengthException, IllegalStateException {
        // 消息认证码长度 单位：bit
        int tagLen = aeadParameters.getMacSize();
        byte[] nonce = aeadParameters.getNonce();
        byte[] aad = aeadParameters.getAssociatedText();
        try {
            // The parameters from init are reused on every call, and reset changes nothing.
            // Repeated doFinal calls therefore use the same nonce and associated data until init
            // runs again.
            if(forEncryption) {
                return sdfSDK.encryptAead(phKeyHandle, SdfAlgIdAead.SGD_AES_CCM_128, tagLen, nonce, aad, ct);
            }
            else {
                return sdfSDK.decryptAead(phKeyHandle, SdfAlgIdAead.SGD_AES_CCM_128, tagLen, nonce, aad, ct);
            }
        } catch (SdfSDKException e) {
            logger.error("doFinal forEncryption={} tagLen={}", forEncryption, tagLen);
            GMSSLByteArrayUtils.printHexBinary(logger, "doFinal nonce", nonce, true);
            GMSSLByteArrayUtils.printHexBinary(logger, "doFinal aad", aad, true);
            GMSSLByteArrayUtils.printHexBinary(logger, "doFinal in", ct, true);
            logger.error("doFinal error", e);
            // Only the message is kept in the IllegalStateException; the full cause is logged
            // above.
            throw new IllegalStateException(e.getMessage());
        }
    }

    public void reset() {
    }

    /**
     * Does nothing unless init initialised the SDK; an imported key is destroyed before the SDK is
     * released.
     */
    public void release() throws SdfSDKException {
        if (sdfSDK != null && sdkInitialised) {
            if (phKeyHandle != null) {
                sdfSDK.destroyKey(phKeyHandle);
                phKeyHandle = null;
            }
            sdfSDK.release();
        }
    }


}

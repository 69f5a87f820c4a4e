/*
 * Runs authenticated encryption or decryption of a whole message on an SDF device, taking the key,
 * nonce, tag size and associated data from Bouncy Castle AEADParameters. init must come first. It
 * initialises the SDK, imports the raw key to get a device key handle, and records the direction
 * and parameters. doFinal then sends the full input in one call, always as AES-CCM, using that
 * handle. release destroys the handle and releases the SDK, while reset leaves all state as it is.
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

    private Logger logger = LoggerFactory.getLogger(getClass());

    private static final int BLOCK_SIZE = 16;

    private SdfSDK sdfSDK;

    /**
     * Device handle for the imported key, reused by every doFinal. It is destroyed by a later init
     * or by release.
     */
    private long[] phKeyHandle;

    private byte[] key;
    /**
     * Set once sdfSDK.init succeeds in init, so release does nothing for a cipher that was never
     * initialised.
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

    public SdfAeadCipher(SdfSDK sdfSDK) throws SdfSDKException {
        this.sdfSDK = sdfSDK;
    }

    public byte[] getKey() {
        return key;
    }

    /**
     * Can be called again. A handle from an earlier init is destroyed before the new key is
     * imported, so one cipher holds at most one device key. The SDK is initialised on every call.
     */
    public void init(boolean forEncryption, CipherParameters params) throws IllegalArgumentException {
        try {
            sdfSDK.init();
            sdkInitialised = true;
        } catch (SdfSDKException e) {
            throw new IllegalArgumentException("sdf SDK init error", e);
        }

        if (params instanceof AEADParameters) {
            this.aeadParameters = (AEADParameters) params;
            this.forEncryption = forEncryption;

            this.key = aeadParameters.getKey().getKey();
            try {
                if (phKeyHandle != null) {
                    sdfSDK.destroyKey(phKeyHandle);
                    phKeyHandle = null;
                }
                phKeyHandle = sdfSDK.importKey(key);
            } catch (SdfSDKException e) {
                logger.error("SDF AEAD init import key", e);
                throw new IllegalArgumentException("SDF AEAD init - import key error");
            }
        } else {
            throw new IllegalArgumentException("invalid parameter passed to SdfAeadCipher init - " + params.getClass().getName());
        }
    }

    public String getAlgorithmName() {
        return "AEAD";
    }

    public int getBlockSize() {
        return BLOCK_SIZE;
    }

    /**
     * There is no streaming update, so the whole message goes in one call, and init must have run
     * first for the parameter reads to work. The mac size from AEADParameters is passed unchanged
     * as the tag length.
     */
    public byte[] doFinal(byte[] data) throws DataLengthException, IllegalStateException {
        int tagLen = aeadParameters.getMacSize();
        byte[] nonce = aeadParameters.getNonce();
        byte[] aad = aeadParameters.getAssociatedText();
        try {
            if (forEncryption) {
                return sdfSDK.encryptAead(phKeyHandle, SdfAlgIdAead.SGD_AES_CCM_128, tagLen, nonce, aad, data);
            } else {
                return sdfSDK.decryptAead(phKeyHandle, SdfAlgIdAead.SGD_AES_CCM_128, tagLen, nonce, aad, data);
            }
        } catch (SdfSDKException e) {
            logger.error("doFinal forEncryption={} tagLen={}", forEncryption, tagLen);
            GMSSLByteArrayUtils.printHexBinary(logger, "doFinal nonce", nonce, true);
            GMSSLByteArrayUtils.printHexBinary(logger, "doFinal aad", aad, true);
            logger.error("doFinal in len {}", data.length);
            logger.error("doFinal error", e);
            // Only the message is carried into IllegalStateException. The cause, the nonce, the AAD
            // and the input length go to the error log above.
            throw new IllegalStateException(e.getMessage());
        }
    }

    /**
     * Does nothing: the key handle, direction and parameters stay as init set them.
     */
    public void reset() {
    }

    public void release() throws SdfSDKException {
        // This acts only after init initialised the SDK. An imported key handle is destroyed
        // before the SDK is released.
        if (null != sdfSDK && sdkInitialised) {
            if (null != phKeyHandle) {
                sdfSDK.destroyKey(phKeyHandle);
                phKeyHandle = null;
            }
            sdfSDK.release();
        }
    }
}

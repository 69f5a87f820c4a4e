/*
 * Reads the signing or encryption public key held at a device key index through SdfSDK. It turns
 * the key's X and Y coordinates into a java.security PublicKey for the curve named by stdName,
 * which is SM2p256 unless given. Each constructor initialises the SDK, and release closes it.
 */
package com.ralvalor.pki.gmssl.crypto.sdf;

import com.ralvalor.pki.gmssl.core.utils.GMSSLECUtils;
import com.ralvalor.pki.gmssl.sdf.SdfSDK;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCPublicKey;

import java.security.PublicKey;

public class SdfECKey {

    private SdfSDK sdfSDK;
    private String stdName;

    public SdfECKey() throws SdfSDKException {
        this(SdfCryptoType.YUNHSM);
        stdName =  GMSSLECUtils.SM2p256;
    }

    public SdfECKey(SdfCryptoType sdfCryptoType) throws SdfSDKException {
        this.sdfSDK = sdfCryptoType.getSdfSDK();
        stdName = GMSSLECUtils.SM2p256;
        this.sdfSDK.init();
    }

    public SdfECKey(SdfCryptoType sdfCryptoType, String stdName) throws SdfSDKException {
        this.sdfSDK = sdfCryptoType.getSdfSDK();
        this.stdName = stdName;
        this.sdfSDK.init();
    }

    /**
     * Conversion failures of any kind are wrapped in SdfSDKException, so callers handle one
     * checked type for both device and conversion errors.
     */
    public PublicKey exportSignPublicKey(int index) throws SdfSDKException {
        SdfECCPublicKey sdfECCPublicKey = sdfSDK.exportSignPublicKeyEcc(index);
        try {
            return GMSSLECUtils.convertECPublicKey(sdfECCPublicKey.getX(), sdfECCPublicKey.getY(), stdName);
        } catch (Exception e) {
            throw new SdfSDKException(e);
        }
    }

    public PublicKey exportEncryptPublicKey(int index) throws SdfSDKException {
        SdfECCPublicKey sdfECCPublicKey = sdfSDK.exportEncPublicKeyEcc(index);
        try {
            return GMSSLECUtils.convertECPublicKey(sdfECCPublicKey.getX(), sdfECCPublicKey.getY(), stdName);
        } catch (Exception e) {
            throw new SdfSDKException(e);
        }
    }

    public void release() throws SdfSDKException {
        sdfSDK.release();
    }
}

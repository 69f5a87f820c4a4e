/*
 * Exports RSA public keys held on an SDF device and turns them into JCA PublicKey objects. The
 * constructor gets the SDK for the crypto type and calls init before any export, and release
 * passes shutdown on to the SDK. Each export reads the modulus and exponent for one key index,
 * signing or encryption.
 */
package com.ralvalor.pki.gmssl.crypto.sdf;

import com.ralvalor.pki.gmssl.core.utils.GMSSLRSAUtils;
import com.ralvalor.pki.gmssl.sdf.SdfSDK;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.gmssl.sdf.bean.SdfRSAPublicKey;

import java.security.PublicKey;

public class SdfRSAKey {

    private SdfSDK sdfSDK;

    public SdfRSAKey() throws SdfSDKException {
        // With no type given, the YUNHSM type is used.
        this(SdfCryptoType.YUNHSM);
    }

    public SdfRSAKey(SdfCryptoType sdfCryptoType) throws SdfSDKException {
        this.sdfSDK = sdfCryptoType.getSdfSDK();
        this.sdfSDK.init();
    }

    public PublicKey exportSignPublicKey(int keyIndex) throws SdfSDKException {

        SdfRSAPublicKey sdfRSAPublicKey = sdfSDK.exportSignPublicKeyRsa(keyIndex);
        try {
            return GMSSLRSAUtils.convertRSAPublicKey(sdfRSAPublicKey.getM(), sdfRSAPublicKey.getE());
        } catch (Exception ex) {
            // Conversion failures are rethrown as SdfSDKException, so callers deal with a single
            // exception type.
            throw new SdfSDKException(ex);
        }
    }

    public PublicKey exportEncryptPublicKey(int keyIndex) throws SdfSDKException {

        SdfRSAPublicKey sdfRSAPublicKey = sdfSDK.exportEncPublicKeyRsa(keyIndex);
        try {
            return GMSSLRSAUtils.convertRSAPublicKey(sdfRSAPublicKey.getM(), sdfRSAPublicKey.getE());
        } catch (Exception ex) {
            throw new SdfSDKException(ex);
        }
    }

    public void release() throws SdfSDKException {
        sdfSDK.release();
    }
}

/*
 * Exports SM2 public keys stored in an SDF device by key index and turns them into
 * java.security.PublicKey objects. The constructor opens the SDK, each export reads the x and y
 * coordinates from the device and converts them, and release closes the SDK.
 */
package com.ralvalor.pki.gmssl.crypto.sdf;

import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;
import com.ralvalor.pki.gmssl.sdf.SdfSDK;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCPublicKey;

import java.security.PublicKey;

/**
 * 获取SM2密钥使用
 */
public class SdfSM2Key {

    private SdfSDK sdfSDK;

    /**
     * 默认使用云端加密机
     */
    public SdfSM2Key() throws SdfSDKException {
        this(SdfCryptoType.YUNHSM);
    }

    public SdfSM2Key(SdfCryptoType sdfCryptoType) throws SdfSDKException {
        this.sdfSDK = sdfCryptoType.getSdfSDK();
        // The SDK is opened here, so a device failure appears at construction.
        this.sdfSDK.init();
    }

    /**
     * 导出签名公钥
     */
    public PublicKey exportSignPublicKey(int index) throws SdfSDKException {
        // Reads the signing key pair's public part at this index as x and y coordinates.
        SdfECCPublicKey sdfECCPublicKey = sdfSDK.exportSignPublicKeyEcc(index);
        try {
            return GMSSLX509Utils.convertSM2PublicKey(sdfECCPublicKey.getX(), sdfECCPublicKey.getY());
        } catch (Exception e) {
            // Conversion failures are wrapped so callers handle only SdfSDKException.
            throw new SdfSDKException(e);
        }
    }

    /**
     * 导出加密公钥
     */
    public PublicKey exportEncryptPublicKey(int index) throws SdfSDKException {
        // Reads the encryption key pair's public part at this index.
        SdfECCPublicKey sdfECCPublicKey = sdfSDK.exportEncPublicKeyEcc(index);
        try {
            return GMSSLX509Utils.convertSM2PublicKey(sdfECCPublicKey.getX(), sdfECCPublicKey.getY());
        } catch (Exception e) {
            throw new SdfSDKException(e);
        }
    }

    /**
     * 释放资源
     */
    public void release() throws SdfSDKException {
        sdfSDK.release();
    }

}

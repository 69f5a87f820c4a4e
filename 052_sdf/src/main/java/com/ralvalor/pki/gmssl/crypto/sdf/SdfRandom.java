/*
 * Fetches random bytes from the device. The constructor opens a session, and generateRandom
 * releases it in its finally block whether or not the call succeeds.
 */
package com.ralvalor.pki.gmssl.crypto.sdf;

import com.ralvalor.pki.gmssl.sdf.SdfSDK;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;

/**
 * 密码设备随机数
 */
public class SdfRandom {

    private SdfSDK sdfSDK;

    public SdfRandom(SdfCryptoType sdfCryptoType) throws SdfSDKException {
        this.sdfSDK = sdfCryptoType.getSdfSDK();
        this.sdfSDK.init();
    }

    public byte[] generateRandom(int length) throws SdfSDKException {
        try {
            return sdfSDK.generateRandom(length);
        } finally {
            sdfSDK.release();
        }
    }
}

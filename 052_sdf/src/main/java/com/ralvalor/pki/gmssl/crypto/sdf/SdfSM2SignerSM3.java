/*
 * Passes both constructors straight to the parent and overrides nothing, so it keeps the parent's
 * software digest path.
 */
package com.ralvalor.pki.gmssl.crypto.sdf;

import com.ralvalor.pki.gmssl.sdf.SdfSDKException;

/**
 * SM2 签名（SM3 摘要在软件中计算），签名在密码设备内完成
 */
public class SdfSM2SignerSM3 extends SdfEcSignerWithSoftDigest {

    public SdfSM2SignerSM3(SdfCryptoType sdfCryptoType) throws SdfSDKException {
        super(sdfCryptoType);
    }

    public SdfSM2SignerSM3(SdfCryptoType sdfCryptoType, String signAlgName) throws SdfSDKException {
        super(sdfCryptoType, signAlgName);
    }
}

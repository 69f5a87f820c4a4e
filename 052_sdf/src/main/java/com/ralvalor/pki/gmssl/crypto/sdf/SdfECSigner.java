/*
 * Signs and verifies through the parent signer but swaps in an SdfSM3Digest for the digest step,
 * so SM3 hashing with the Z value runs on the device. Each constructor stores the crypto type
 * because initDigest needs it later to build that digest.
 */
package com.ralvalor.pki.gmssl.crypto.sdf;

import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.gmssl.sdf.bean.SdfECCPublicKey;

/**
 * EC 签名：SM2 的 SM3 摘要（含 Z 值）在密码设备内计算，其他签名算法的摘要同 SdfEcSignerWithSoftDigest
 */
public class SdfECSigner extends SdfEcSignerWithSoftDigest {

    private SdfCryptoType sdfCryptoType;

    public SdfECSigner(SdfCryptoType sdfCryptoType) throws SdfSDKException {
        super(sdfCryptoType);
        this.sdfCryptoType = sdfCryptoType;
    }

    public SdfECSigner(SdfCryptoType sdfCryptoType, String signAlgName) throws SdfSDKException {
        super(sdfCryptoType, signAlgName);
        this.sdfCryptoType = sdfCryptoType;
    }

    public SdfECSigner(SdfCryptoType sdfCryptoType, String signAlgName, int bits) throws SdfSDKException {
        super(sdfCryptoType, signAlgName, bits);
        this.sdfCryptoType = sdfCryptoType;
    }

    /**
     * 摘要在独立的设备实例上计算，不占用签名所用的连接
     */
    @Override
    public void initDigest(byte[] userid, SdfECCPublicKey ecCert) throws SdfSDKException {
        // Replaces whatever digest was set before; the user ID and public key are handed to
        // SdfSM3Digest, which hashes them into the Z value.
        this.digest = new SdfSM3Digest(sdfCryptoType, userid, ecCert);
    }
}

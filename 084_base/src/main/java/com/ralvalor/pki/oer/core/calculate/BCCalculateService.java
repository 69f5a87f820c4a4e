/*
 * Implements CalculateService in software: SM3, SM2 signing and SM4 delegate to BCUtils, while
 * SHA-256 runs BouncyCastle's digest directly.
 */
package com.ralvalor.pki.oer.core.calculate;

import com.ralvalor.pki.oer.core.BCUtils;

import java.security.PrivateKey;

import org.bouncycastle.crypto.digests.SHA256Digest;

/**
 * 使用 BouncyCastle 完成的运算服务
 */
class BCCalculateService implements CalculateService {

    @Override
    public byte[] sm3Hash(byte[] data) {
        return BCUtils.sm3DigestByBC(data);
    }

    @Override
    public byte[] sha256Hash(byte[] data) {
        // Feeds the whole array in one update and sizes the output from the digest, so the result
        // is always 32 bytes.
        SHA256Digest digest = new SHA256Digest();
        digest.update(data, 0, data.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }

    @Override
    public byte[] sm2SignWithUserId(PrivateKey privateKey, byte[] data) throws Exception {
        return BCUtils.sm2SignByBC(privateKey, data);
    }

    @Override
    public byte[] sm4Encrypt(byte[] key, byte[] data) throws Exception {
        return BCUtils.symmetricECBEncryptByBC(true, BCUtils.EncryptTypeByBC.SM4_ECB_PKCS7Padding, key, data);
    }
}

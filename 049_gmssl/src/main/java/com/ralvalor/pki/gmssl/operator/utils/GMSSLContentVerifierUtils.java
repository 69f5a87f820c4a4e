/*
 * Produces a ContentVerifier that checks signatures on an SDF device. It builds a new
 * SdfContentVerifierProvider for the given device type and public key, then asks it for the
 * verifier matching the signature algorithm identifier.
 */
package com.ralvalor.pki.gmssl.operator.utils;

import com.ralvalor.pki.gmssl.crypto.sdf.SdfContentVerifierProvider;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;

import java.security.PublicKey;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.ContentVerifier;
import org.bouncycastle.operator.OperatorCreationException;

/**
 * ContentVerifier 生成工具
 */
public class GMSSLContentVerifierUtils {

    /**
     * 通过 SDF 密码设备验签，algorithm 为待验证的签名算法标识
     */
    public static ContentVerifier generateContentVerifierBySdf(SdfCryptoType sdfCryptoType, AlgorithmIdentifier algorithm,
                                                               PublicKey publicKey) throws OperatorCreationException {
        // A new provider is created on every call, so nothing is cached between verifiers.
        return new SdfContentVerifierProvider(sdfCryptoType, publicKey).get(algorithm);
    }
}

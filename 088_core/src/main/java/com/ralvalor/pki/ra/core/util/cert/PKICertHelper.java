/*
 * Exposes the CertUtils conversion from SubjectPublicKeyInfo to a public key for CMP handling. It
 * delegates directly, so the provider-selection rules there apply.
 */
package com.ralvalor.pki.ra.core.util.cert;

import java.security.PublicKey;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/**
 * CMP消息处理中的证书辅助方法
 */
public class PKICertHelper {

    /**
     * 证书模板中的 SubjectPublicKeyInfo 转为公钥
     *
     * @param provider 安全提供者名称，如 "BC"
     */
    public static PublicKey getPublicKeyFromSubjectPublicKey(SubjectPublicKeyInfo subPublicKey, String provider)
            throws Exception {
        return CertUtils.getPublicKeyFromSubjectPublicKey(subPublicKey, provider);
    }
}

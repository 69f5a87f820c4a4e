/*
 * Result of parsing an OER certificate; it carries just the signature verification public key,
 * which the parser sets.
 */
package com.ralvalor.pki.oer.gbt.asn1.utils.bean;

import java.security.PublicKey;

/**
 * 解析后的 OER 证书信息
 */
public class OERCertificate {

    /** 证书的验签公钥 */
    private PublicKey signPublicKey;

    public PublicKey getSignPublicKey() {
        return signPublicKey;
    }

    public void setSignPublicKey(PublicKey signPublicKey) {
        this.signPublicKey = signPublicKey;
    }
}

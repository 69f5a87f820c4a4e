/*
 * Holds one CA's ID, algorithm code, certificate, certificate chain and signing private key as
 * final references set once in the constructor, so one object can be cached and shared.
 */
package com.ralvalor.pki.common.bean;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * 缓存的CA信息：CA记录ID、算法、CA证书、证书链及签名私钥
 */
public class CaInfo {

    private final Long caId;

    private final int alg;

    private final X509Certificate cert;

    private final List<X509Certificate> certChain;

    private final PrivateKey privateKey;

    public CaInfo(Long caId, int alg, X509Certificate cert, List<X509Certificate> certChain, PrivateKey privateKey) {
        this.caId = caId;
        this.alg = alg;
        this.cert = cert;
        // The list is stored as passed, not copied, so later changes made through the caller's
        // reference show through here.
        this.certChain = certChain;
        this.privateKey = privateKey;
    }

    public Long getCaId() {
        return caId;
    }

    /**
     * An integer algorithm code, matched against codes defined elsewhere.
     */
    public int getAlg() {
        return alg;
    }

    public X509Certificate getCert() {
        return cert;
    }

    /**
     * CA证书链，从本CA证书到根证书
     */
    public List<X509Certificate> getCertChain() {
        return certChain;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }
}

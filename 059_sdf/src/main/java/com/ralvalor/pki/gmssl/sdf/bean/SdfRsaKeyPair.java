/*
 * Mutable holder pairing an RSA public key with a private key. The constructor and setters store
 * the references as given, with no null checks and no check that the keys belong together.
 */
package com.ralvalor.pki.gmssl.sdf.bean;

public class SdfRsaKeyPair {
    private SdfRSAPublicKey sdfRSAPublicKey;

    private SdfRSAPrivateKey sdfRSAPrivateKey;

    /**
     * The private key comes first, then the public key, which is the reverse of SdfECCKeyPair, so
     * callers must follow this order.
     */
    public SdfRsaKeyPair(SdfRSAPrivateKey sdfRSAPrivateKey, SdfRSAPublicKey sdfRSAPublicKey) {
        this.sdfRSAPrivateKey = sdfRSAPrivateKey;
        this.sdfRSAPublicKey = sdfRSAPublicKey;
    }

    public SdfRSAPublicKey getSdfRSAPublicKey() {
        return sdfRSAPublicKey;
    }

    public void setSdfRSAPublicKey(SdfRSAPublicKey sdfRSAPublicKey) {
        this.sdfRSAPublicKey = sdfRSAPublicKey;
    }

    public SdfRSAPrivateKey getSdfRSAPrivateKey() {
        return sdfRSAPrivateKey;
    }

    public void setSdfRSAPrivateKey(SdfRSAPrivateKey sdfRSAPrivateKey) {
        this.sdfRSAPrivateKey = sdfRSAPrivateKey;
    }
}

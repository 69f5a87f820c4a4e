/*
 * Mutable holder pairing an ECC public key with a private key. The constructor and setters store
 * the references as given, with no null checks and no check that the two keys belong together.
 */
package com.ralvalor.pki.gmssl.sdf.bean;

public class SdfECCKeyPair {
    private SdfECCPublicKey sdfECCPublicKey;
    private SdfECCPrivateKey sdfECCPrivateKey;

    /**
     * The public key comes first, then the private key, which is the reverse of the SdfRsaKeyPair
     * constructor.
     */
    public SdfECCKeyPair(SdfECCPublicKey sdfECCPublicKey, SdfECCPrivateKey sdfECCPrivateKey) {
        this.sdfECCPublicKey = sdfECCPublicKey;
        this.sdfECCPrivateKey = sdfECCPrivateKey;
    }

    public SdfECCPublicKey getSdfECCPublicKey() {
        return sdfECCPublicKey;
    }

    public void setSdfECCPublicKey(SdfECCPublicKey sdfECCPublicKey) {
        this.sdfECCPublicKey = sdfECCPublicKey;
    }

    public SdfECCPrivateKey getSdfECCPrivateKey() {
        return sdfECCPrivateKey;
    }

    public void setSdfECCPrivateKey(SdfECCPrivateKey sdfECCPrivateKey) {
        this.sdfECCPrivateKey = sdfECCPrivateKey;
    }
}

package com.ralvalor.pki.gmssl.crypto.sdf;

import java.security.interfaces.RSAPublicKey;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;

/**
 * Holds either an RSA public key or an SDF private key reference (index and password).
 */
public class SdfRSAKeyParameters extends AsymmetricKeyParameter {

    private RSAPublicKey publicKey;
    private SdfPrivateKey privateKey;

    public SdfRSAKeyParameters(RSAPublicKey publicKey) {
        super(false);
        this.publicKey = publicKey;
    }

    public SdfRSAKeyParameters(SdfPrivateKey privateKey) {
        super(true);
        this.privateKey = privateKey;
    }

    public RSAPublicKey getPublicKey() {
        return publicKey;
    }

    public SdfPrivateKey getPrivateKey() {
        return privateKey;
    }
}

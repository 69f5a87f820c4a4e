/*
 * Carries either an EC public key for encryption or a device private key reference for decryption.
 * It is a Bouncy Castle key parameter whose private flag records which of the two was given.
 */
package com.ralvalor.pki.gmssl.crypto.sdf;

import com.ralvalor.pki.gmssl.sdf.bean.SdfECCPublicKey;

import java.security.interfaces.ECPublicKey;
import java.security.spec.ECPoint;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SdfECKeyParameters extends AsymmetricKeyParameter {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    private ECPublicKey publicKey;
    private SdfPrivateKey privateKey;

    public SdfECKeyParameters(ECPublicKey publicKey) {
        super(false);
        this.publicKey = publicKey;
    }

    public SdfECKeyParameters(SdfPrivateKey privateKey) {
        super(true);
        this.privateKey = privateKey;
    }

    public ECPoint getQ() {
        return publicKey.getW();
    }

    /**
     * Returns null for a private-key instance. getQ, getEcIndex and getPassword instead throw
     * NullPointerException when their key is absent.
     */
    public SdfECCPublicKey getSDFECCPublicKey() {
        if(publicKey != null) {
            return SdfECCPublicKey.getInstance(publicKey);
        }
        return null;
    }

    public int getEcIndex() {
        return privateKey.getIndex();
    }

    public byte[] getPassword() {
        return privateKey.getPassword();
    }
}

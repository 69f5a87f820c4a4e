/*
 * Wraps an EC key for Bouncy Castle's AsymmetricKeyParameter API in one of two forms: a public
 * form holding a JCA ECPublicKey, or a private form holding an SdfPrivateKey. The super flag
 * records which form was built, and each getter reads only the field for its own form.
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
    private int bits = 256;

    public SdfECKeyParameters(ECPublicKey publicKey) {
        super(false);
        this.publicKey = publicKey;
    }

    public SdfECKeyParameters(SdfPrivateKey privateKey) {
        super(true);
        this.privateKey = privateKey;
    }

    public ECPoint getQ() {
        return this.publicKey.getW();
    }

    public SdfECCPublicKey getSDFECCPublicKey() {
        if (publicKey != null) {
            // BigInteger.toByteArray gives minimal two's-complement bytes, so a coordinate with
            // its top bit set gains a leading zero byte (33 bytes for such a 256-bit value).
            return new SdfECCPublicKey(publicKey.getW().getAffineX().toByteArray(),
                    publicKey.getW().getAffineY().toByteArray());
        }
        // The private form has no public key, so it yields null here.
        return null;
    }

    public int getEcIndex() {
        return privateKey.getIndex();
    }

    /**
     * Same as getEcIndex: the SM2 key index of the private-key form.
     */
    public int getSm2Index() {
        return privateKey.getIndex();
    }

    public byte[] getPassword() {
        return privateKey.getPassword();
    }
}

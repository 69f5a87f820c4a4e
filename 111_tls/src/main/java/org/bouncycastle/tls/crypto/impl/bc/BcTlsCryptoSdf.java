package org.bouncycastle.tls.crypto.impl.bc;

import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;

import java.security.SecureRandom;

/**
 * BC TLS crypto whose SM2 private-key operations run in an SDF crypto device (see
 * BcTlsSM2SignerSdf, BcTlsSM2VerifierSdf and BcDefaultTlsCredentialedECCSM2). isUseBC tells
 * whether the SM3 digest of a signature is computed in software (BouncyCastle) rather than in the
 * device.
 */
public class BcTlsCryptoSdf extends BcTlsCrypto {

    private final SdfCryptoType sdfCryptoType;

    private final boolean useBC;

    public BcTlsCryptoSdf(SecureRandom entropySource, SdfCryptoType sdfCryptoType, boolean useBC) {
        super(entropySource);
        this.sdfCryptoType = sdfCryptoType;
        this.useBC = useBC;
    }

    public SdfCryptoType getSdfCryptoType() {
        return sdfCryptoType;
    }

    public boolean isUseBC() {
        return useBC;
    }
}

/*
 * Signs data for TLS through an Sdf signer created fresh on each call. isUseBC on the
 * BcTlsCryptoSdf chooses SdfSM2SignerSM3 or SdfECSigner, and the chosen signer is initialised for
 * signing with the private key. The whole input is fed to it in one update, and the signer is
 * released afterward.
 */
package org.bouncycastle.tls.crypto.impl.bc;

import com.ralvalor.pki.gmssl.crypto.sdf.SdfECBaseSigner;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfECSigner;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfSM2SignerSM3;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;

import java.io.IOException;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.tls.AlertDescription;
import org.bouncycastle.tls.SignatureAndHashAlgorithm;
import org.bouncycastle.tls.TlsFatalAlert;

public class BcTlsSM2SignerSdf
        extends BcTlsSigner {

    protected BcTlsSM2SignerSdf(BcTlsCryptoSdf crypto, AsymmetricKeyParameter privateKey) {
        super(crypto, privateKey);
    }

    /**
     * The algorithm argument is not consulted; the whole input is fed to the signer.
     * SdfSDKException becomes an internal_error alert.
     */
    @Override
    public byte[] generateRawSignature(SignatureAndHashAlgorithm algorithm, byte[] hash) throws IOException {
        try {
            // The cast holds because the constructor accepts only a BcTlsCryptoSdf.
            BcTlsCryptoSdf cryptoSdf = (BcTlsCryptoSdf) crypto;
            SdfECBaseSigner signer;
            if (cryptoSdf.isUseBC()) {
                signer = new SdfSM2SignerSM3(cryptoSdf.getSdfCryptoType());
            } else {
                signer = new SdfECSigner(cryptoSdf.getSdfCryptoType());
            }
            try {
                signer.init(true, privateKey);
                signer.update(hash, 0, hash.length);

                byte[] sign = signer.generateSignature();
                return sign;
            } finally {
                // Runs even when signing throws, so each call frees the signer it created.
                signer.release();
            }
        } catch (SdfSDKException e) {
            throw new TlsFatalAlert(AlertDescription.internal_error, e);
        }
    }

}

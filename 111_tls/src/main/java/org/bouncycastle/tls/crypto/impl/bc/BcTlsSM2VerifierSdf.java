/*
 * Checks signatures for TLS through an Sdf signer created fresh on each call. The same isUseBC
 * choice as in BcTlsSM2SignerSdf selects the class, which is initialised for verification with the
 * public key. It is then fed the whole input and asked to verify the signature bytes from
 * signedParams.
 */
package org.bouncycastle.tls.crypto.impl.bc;

import com.ralvalor.pki.gmssl.crypto.sdf.SdfECBaseSigner;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfECSigner;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfSM2SignerSM3;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.tls.AlertDescription;
import org.bouncycastle.tls.DigitallySigned;
import org.bouncycastle.tls.TlsFatalAlert;

public class BcTlsSM2VerifierSdf
    extends BcTlsVerifier
{

    public BcTlsSM2VerifierSdf(BcTlsCryptoSdf crypto, AsymmetricKeyParameter publicKey)
    {
        super(crypto, publicKey);
    }

    /**
     * Only the signature bytes of signedParams are used, not its algorithm. SdfSDKException
     * becomes an internal_error alert rather than a false result.
     */
    @Override
    public boolean verifyRawSignature(DigitallySigned signedParams, byte[] hash) throws TlsFatalAlert
    {
        try {
            BcTlsCryptoSdf cryptoSdf = (BcTlsCryptoSdf) crypto;
            SdfECBaseSigner signer;
            if (cryptoSdf.isUseBC()) {
                signer = new SdfSM2SignerSM3(cryptoSdf.getSdfCryptoType());
            } else {
                signer = new SdfECSigner(cryptoSdf.getSdfCryptoType());
            }
            try {
                signer.init(false, publicKey);
                signer.update(hash, 0, hash.length);

                return signer.verifySignature(signedParams.getSignature());
            } finally {
                // Runs even when verification throws, so each call frees the signer it created.
                signer.release();
            }
        }catch (SdfSDKException e){
            throw new TlsFatalAlert(AlertDescription.internal_error, e);
        }
    }

}

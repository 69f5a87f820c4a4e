/*
 * Checks a TLS SM2 signature over the supplied bytes with a signer from the SDF library, picking
 * the signer class from a flag on the owning crypto object and releasing it after each check.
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BcTlsSM2VerifierSdf
    extends BcTlsVerifier
{
    private Logger logger = LoggerFactory.getLogger(getClass());

    public BcTlsSM2VerifierSdf(BcTlsCryptoSdf crypto, AsymmetricKeyParameter publicKey)
    {
        super(crypto, publicKey);
    }

    public boolean verifyRawSignature(DigitallySigned signedParams, byte[] hash)
        throws TlsFatalAlert
    {
        try
        {
            // The constructor accepts only a BcTlsCryptoSdf, so this cast holds for the crypto the
            // superclass stores.
            BcTlsCryptoSdf cryptoSdf = (BcTlsCryptoSdf) crypto;
            SdfECBaseSigner signer;
            // Both signer classes take the crypto's SDF type and are driven through the same base
            // type.
            if(cryptoSdf.isUseBC()){
                signer = new SdfSM2SignerSM3(cryptoSdf.getSdfCryptoType());
            }else {
                signer = new SdfECSigner(cryptoSdf.getSdfCryptoType());
            }
            try
            {
                signer.init(false, this.publicKey);
                signer.update(hash, 0, hash.length);
                final byte[] signature = signedParams.getSignature();
                final boolean verified = signer.verifySignature(signature);
                return verified;
            }
            finally
            {
                // Runs whether verification returns or throws, so each call releases its signer.
                signer.release();
            }
        }
        catch (SdfSDKException e)
        {
            // SDF library failures become a fatal internal_error alert, while a mismatched
            // signature just returns false.
            throw new TlsFatalAlert(AlertDescription.internal_error, e);
        }
    }
}

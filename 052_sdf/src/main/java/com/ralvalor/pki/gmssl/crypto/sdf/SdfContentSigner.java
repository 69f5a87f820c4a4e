/*
 * Lets Bouncy Castle builders produce SM2-with-SM3 signatures whose private key lives in a device.
 * Callers write the data to sign into getOutputStream and then call getSignature. That call opens
 * a fresh device signer, feeds it all the buffered bytes, and returns the DER-encoded signature.
 */
package com.ralvalor.pki.gmssl.crypto.sdf;

import com.ralvalor.pki.gmssl.sdf.SdfSDKException;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.RuntimeOperatorException;

/**
 * SM3WITHSM2 ContentSigner，私钥在密码设备中
 */
public class SdfContentSigner implements ContentSigner {

    private final SdfCryptoType sdfCryptoType;

    private final SdfPrivateKey privateKey;

    private final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

    public SdfContentSigner(SdfCryptoType sdfCryptoType, SdfPrivateKey privateKey) {
        this.sdfCryptoType = sdfCryptoType;
        this.privateKey = privateKey;
    }

    @Override
    public AlgorithmIdentifier getAlgorithmIdentifier() {
        return new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3);
    }

    @Override
    public OutputStream getOutputStream() {
        return outputStream;
    }

    @Override
    public byte[] getSignature() {
        // The signer is released in finally, so its SDK instance is freed even when signing fails.
        // SdfSDKException is rethrown as RuntimeOperatorException because
        // ContentSigner.getSignature cannot throw checked exceptions.
        try {
            SdfECBaseSigner signer = new SdfEcSignerWithSoftDigest(sdfCryptoType);
            try {
                signer.init(true, new SdfECKeyParameters(privateKey));
                byte[] data = outputStream.toByteArray();
                signer.update(data, 0, data.length);
                byte[] signature = signer.generateSignature();
                return signature;
            } finally {
                signer.release();
            }
        } catch (SdfSDKException e) {
            throw new RuntimeOperatorException("sdf sign error: " + e.getMessage(), e);
        }
    }
}

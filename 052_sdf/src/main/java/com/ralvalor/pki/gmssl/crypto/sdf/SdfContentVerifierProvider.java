/*
 * Hands Bouncy Castle a verifier for each algorithm identifier it meets while checking a
 * signature, such as a certificate's. get turns the identifier into a signature algorithm name,
 * then returns a device-backed RSA verifier for an RSA key or a device-backed EC verifier for any
 * other key. The key, key size and digest mode are fixed at construction, and no certificate is
 * tied to the provider.
 */
package com.ralvalor.pki.gmssl.crypto.sdf;

import com.ralvalor.pki.gmssl.sdf.SdfSDKException;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;

import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.operator.ContentVerifier;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.RuntimeOperatorException;

/**
 * ContentVerifierProvider：EC（SM2/ECDSA）和 RSA 签名在密码设备中验证
 */
public class SdfContentVerifierProvider implements ContentVerifierProvider {

    private final SdfCryptoType sdfCryptoType;

    private final PublicKey publicKey;

    /**
     * EC key size, 256 unless the bits constructor is used; it plays no part for RSA keys.
     */
    private final int bits;

    private final boolean softDigest;

    public SdfContentVerifierProvider(SdfCryptoType sdfCryptoType, PublicKey publicKey) {
        this(sdfCryptoType, publicKey, Constants.KEY_BITS_256, true);
    }

    /**
     * @param bits EC 密钥位数，如 384
     */
    public SdfContentVerifierProvider(SdfCryptoType sdfCryptoType, PublicKey publicKey, int bits) {
        this(sdfCryptoType, publicKey, bits, true);
    }

    /**
     * @param softDigest false 时 SM2 的 SM3 摘要在密码设备中计算
     */
    public SdfContentVerifierProvider(SdfCryptoType sdfCryptoType, PublicKey publicKey, boolean softDigest) {
        this(sdfCryptoType, publicKey, Constants.KEY_BITS_256, softDigest);
    }

    private SdfContentVerifierProvider(SdfCryptoType sdfCryptoType, PublicKey publicKey, int bits, boolean softDigest) {
        this.sdfCryptoType = sdfCryptoType;
        this.publicKey = publicKey;
        this.bits = bits;
        this.softDigest = softDigest;
    }

    @Override
    public boolean hasAssociatedCertificate() {
        return false;
    }

    @Override
    public X509CertificateHolder getAssociatedCertificate() {
        return null;
    }

    @Override
    public ContentVerifier get(AlgorithmIdentifier verifierAlgorithmIdentifier) throws OperatorCreationException {
        // The SM2-with-SM3 OID maps to the library's own name constant. Any other OID is named by
        // Bouncy Castle's finder and upper-cased, so ecdsa-with-SHA256 becomes SHA256WITHECDSA,
        // which is then passed on as signAlgName.
        String signAlgName = GMObjectIdentifiers.sm2sign_with_sm3.equals(verifierAlgorithmIdentifier.getAlgorithm())
                ? Constants.SM3_WITH_SM2
                : new DefaultAlgorithmNameFinder().getAlgorithmName(verifierAlgorithmIdentifier).toUpperCase();
        // RSA is checked first; any other key is cast to ECPublicKey, so a key of a third kind
        // fails here with ClassCastException.
        if (publicKey instanceof RSAPublicKey) {
            return new RsaVerifier(verifierAlgorithmIdentifier);
        }
        return new SdfContentVerifier(sdfCryptoType, (ECPublicKey) publicKey, verifierAlgorithmIdentifier, signAlgName, bits, softDigest);
    }

    /**
     * Non-static inner class, so it can use the provider's device type and public key. It buffers
     * the signed data the same way the EC verifier does and hands the algorithm identifier itself
     * to SdfRSASigner.
     */
    private class RsaVerifier implements ContentVerifier {
        private final AlgorithmIdentifier algorithmIdentifier;
        private final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        RsaVerifier(AlgorithmIdentifier algorithmIdentifier) {
            this.algorithmIdentifier = algorithmIdentifier;
        }

        @Override
        public AlgorithmIdentifier getAlgorithmIdentifier() {
            return algorithmIdentifier;
        }

        @Override
        public OutputStream getOutputStream() {
            return outputStream;
        }

        @Override
        public boolean verify(byte[] expected) {
            // Each call creates its own SdfRSASigner; a device error is rethrown as
            // RuntimeOperatorException because verify cannot throw checked exceptions.
            try {
                SdfRSASigner signer = new SdfRSASigner(sdfCryptoType, algorithmIdentifier);
                signer.init(false, new SdfRSAKeyParameters((RSAPublicKey) publicKey));
                byte[] data = outputStream.toByteArray();
                signer.update(data, 0, data.length);
                boolean result = signer.verifySignature(expected);
                signer.release();
                return result;
            } catch (SdfSDKException e) {
                throw new RuntimeOperatorException("sdf verify error: " + e.getMessage(), e);
            }
        }
    }
}

/*
 * Builds verifiers that check signatures through the mini PCIe card routine, using a public key
 * given at construction. For each algorithm identifier, get resolves an algorithm name, creates a
 * fresh byte buffer and returns a verifier. That verifier's verify call hands the buffered data,
 * the expected signature and the name to GMSSLECSignUtils.
 */
package com.ralvalor.pki.gmssl.operator.utils;

import com.ralvalor.pki.gmssl.crypto.utils.GMSSLECSignUtils;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLSignatureAlgorithm;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.security.PublicKey;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.operator.ContentVerifier;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.operator.RuntimeOperatorException;

/**
 * 迷你PCI-E卡（XKF）验签的 ContentVerifierProvider
 */
public class GMSSLXkfContentVerifierProvider implements ContentVerifierProvider {

    private final PublicKey publicKey;

    public GMSSLXkfContentVerifierProvider(PublicKey publicKey) {
        this.publicKey = publicKey;
    }

    @Override
    public boolean hasAssociatedCertificate() {
        // The provider holds only a bare public key, with no certificate tied to it, so
        // getAssociatedCertificate returns null.
        return false;
    }

    @Override
    public X509CertificateHolder getAssociatedCertificate() {
        return null;
    }

    @Override
    public ContentVerifier get(AlgorithmIdentifier verifierAlgorithmIdentifier) {
        // OIDs listed in GMSSLSignatureAlgorithm give its name; for example sm2sign_with_sm3 gives
        // SM3withSM2. Any other OID falls back to BouncyCastle's DefaultAlgorithmNameFinder.
        GMSSLSignatureAlgorithm signatureAlgorithm = GMSSLSignatureAlgorithm.convertContentSignatureAlgorithm(verifierAlgorithmIdentifier.getAlgorithm());
        String algorithm = signatureAlgorithm != null ? signatureAlgorithm.getSigAlgName()
                : new DefaultAlgorithmNameFinder().getAlgorithmName(verifierAlgorithmIdentifier);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        return new ContentVerifier() {
            @Override
            public AlgorithmIdentifier getAlgorithmIdentifier() {
                return verifierAlgorithmIdentifier;
            }

            @Override
            public OutputStream getOutputStream() {
                return outputStream;
            }

            @Override
            public boolean verify(byte[] expected) {
                try {
                    return GMSSLECSignUtils.verifyByMiniPcie(publicKey, outputStream.toByteArray(), expected, algorithm);
                } catch (Exception e) {
                    // ContentVerifier.verify declares no checked exceptions, so failures surface
                    // as an unchecked RuntimeOperatorException carrying the cause.
                    throw new RuntimeOperatorException("mini pcie verify error: " + e.getMessage(), e);
                }
            }
        };
    }
}

/*
 * Checks signatures against one public key by handing the work to GMSSLRSASignUtils or
 * GMSSLECSignUtils, wrapped as a BouncyCastle ContentVerifier. get first turns the algorithm
 * identifier into a signature name, using GMSSLSignatureAlgorithm for identifiers it knows and
 * BouncyCastle's DefaultAlgorithmNameFinder for the rest. It then returns a verifier that buffers
 * everything the caller writes to its output stream. verify sends the whole buffer and the
 * expected signature to the RSA helper when the name ends in "RSA", and to the EC helper
 * otherwise. No certificate is attached, so the check depends on the key alone.
 */
package com.ralvalor.pki.gmssl.crypto.utils.sanc;

import com.ralvalor.pki.gmssl.crypto.utils.GMSSLECSignUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLRSASignUtils;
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
 * 三未密码机验签的 ContentVerifierProvider，验签走 GMSSLECSignUtils / GMSSLRSASignUtils 当前密码设备类型的验签
 */
public class GMSSLSancContentVerifierProvider implements ContentVerifierProvider {

    /**
     * Every verifier made by this provider checks against this one key, whatever algorithm
     * identifier it is asked for.
     */
    private final PublicKey publicKey;

    public GMSSLSancContentVerifierProvider(PublicKey publicKey) {
        this.publicKey = publicKey;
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
    public ContentVerifier get(AlgorithmIdentifier verifierAlgorithmIdentifier) {
        // A null result means the OID is not one this project maps, so the generic BouncyCastle
        // name lookup is used instead.
        GMSSLSignatureAlgorithm signatureAlgorithm = GMSSLSignatureAlgorithm.convertContentSignatureAlgorithm(verifierAlgorithmIdentifier.getAlgorithm());
        String algorithm = signatureAlgorithm != null ? signatureAlgorithm.getSigAlgName()
                : new DefaultAlgorithmNameFinder().getAlgorithmName(verifierAlgorithmIdentifier);
        // Each call to get makes its own buffer, and verify reads everything written to it so far,
        // so each verifier should check only one signature.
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
                    byte[] data = outputStream.toByteArray();
                    // The suffix test ignores case. "SHA256withRSA" takes the RSA path, while
                    // "SM3withSM2" or "SHA256withECDSA" fall through to the EC path.
                    if (algorithm.toUpperCase().endsWith("RSA")) {
                        return GMSSLRSASignUtils.verify(publicKey, data, expected, algorithm);
                    }
                    // Any name that does not end in RSA reaches this call, so the EC helper
                    // decides which EC algorithms it accepts.
                    return GMSSLECSignUtils.verify(publicKey, data, expected, null, algorithm);
                } catch (Exception e) {
                    // ContentVerifier.verify cannot declare checked exceptions, so helper failures
                    // are wrapped. A false return means the signature did not match, and an
                    // exception means the check could not run.
                    throw new RuntimeOperatorException("sanc hsm verify error: " + e.getMessage(), e);
                }
            }
        };
    }
}

/*
 * Adapts device-backed signing to BC's ContentSigner: the caller writes content into an in-memory
 * buffer, and getSignature signs the whole buffer in one call. The algorithm name picks the
 * signer: names ending in RSA go to GMSSLRSASignUtils and the rest to GMSSLECSignUtils. The same
 * name also builds the AlgorithmIdentifier once, in the constructor.
 */
package com.ralvalor.pki.gmssl.crypto.utils.sanc;

import com.ralvalor.pki.gmssl.crypto.utils.GMSSLECSignUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLRSASignUtils;
import com.ralvalor.pki.gmssl.operator.utils.GMSSLContentSignerUtils;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.security.PrivateKey;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.RuntimeOperatorException;

/**
 * 三未密码机 ContentSigner：privateKey 为 SdfPrivateKey（密钥索引），签名走 GMSSLECSignUtils / GMSSLRSASignUtils
 * 当前密码设备类型的签名
 */
public class GMSSLSancContentSigner implements ContentSigner {

    private final String algorithm;

    private final PrivateKey privateKey;

    private final AlgorithmIdentifier algorithmIdentifier;

    /**
     * Accumulates everything written; getSignature does not clear it, so each call signs all bytes
     * written so far.
     */
    private final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

    public GMSSLSancContentSigner(String algorithm, PrivateKey privateKey, boolean isWithParam) {
        this.algorithm = algorithm;
        this.privateKey = privateKey;
        // isWithParam only affects the AlgorithmIdentifier built here; the signing call itself
        // does not use it.
        this.algorithmIdentifier = GMSSLContentSignerUtils.generateAlgorithmIdentifier(algorithm, isWithParam);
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
    public byte[] getSignature() {
        try {
            byte[] data = outputStream.toByteArray();
            // Case-insensitive suffix test: SHA256withRSA takes the RSA path, while SM3withSM2 or
            // any name not ending in RSA takes the EC path.
            if (algorithm.toUpperCase().endsWith("RSA")) {
                return GMSSLRSASignUtils.sign(privateKey, data, algorithm);
            }
            return GMSSLECSignUtils.sign(privateKey, data, null, algorithm);
        } catch (Exception e) {
            // Rethrown unchecked because ContentSigner.getSignature declares no checked
            // exceptions; the cause is kept.
            throw new RuntimeOperatorException("sanc hsm sign error: " + e.getMessage(), e);
        }
    }
}

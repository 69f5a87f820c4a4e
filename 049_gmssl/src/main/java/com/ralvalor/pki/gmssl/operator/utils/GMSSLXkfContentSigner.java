/*
 * Signs content with a private key kept in a mini PCIe card. BouncyCastle builders write the bytes
 * to be signed into the stream from getOutputStream and then call getSignature. That call passes
 * the buffered bytes, the key's container index and its PIN string to the card signing routine in
 * GMSSLECSignUtils.
 */
package com.ralvalor.pki.gmssl.operator.utils;

import com.ralvalor.pki.gmssl.crypto.sdf.SdfPrivateKey;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLECSignUtils;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.security.PrivateKey;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.RuntimeOperatorException;

/**
 * 迷你PCI-E卡（XKF）ContentSigner：privateKey 为 SdfPrivateKey，索引为卡内密钥容器号，口令为卡的 PIN
 */
public class GMSSLXkfContentSigner implements ContentSigner {

    private final String algorithm;

    private final SdfPrivateKey privateKey;

    private final AlgorithmIdentifier algorithmIdentifier;

    /**
     * Written bytes pile up and getSignature does not clear them, so each call signs everything
     * written since construction.
     */
    private final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

    public GMSSLXkfContentSigner(String algorithm, PrivateKey privateKey, boolean isWithParam) {
        this.algorithm = algorithm;
        // The cast throws ClassCastException for any key that is not an SdfPrivateKey.
        this.privateKey = (SdfPrivateKey) privateKey;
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
            return GMSSLECSignUtils.signByMiniPcie(privateKey.getIndex(), privateKey.getStringPassword(),
                    outputStream.toByteArray(), algorithm);
        } catch (Exception e) {
            throw new RuntimeOperatorException("mini pcie sign error: " + e.getMessage(), e);
        }
    }
}

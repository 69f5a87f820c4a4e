/*
 * Lets Bouncy Castle verify EC signatures with the device. The caller writes the signed data to
 * getOutputStream; verify then builds a signer for the configured algorithm, feeds it the buffered
 * bytes, and checks the expected signature against the public key. The public constructor fixes
 * SM2 with SM3, 256-bit keys and software digest. The package-private one lets
 * SdfContentVerifierProvider pass the algorithm identifier, name and key size it derived.
 */
package com.ralvalor.pki.gmssl.crypto.sdf;

import com.ralvalor.pki.gmssl.sdf.SdfSDKException;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.security.interfaces.ECPublicKey;

import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.ContentVerifier;
import org.bouncycastle.operator.RuntimeOperatorException;

/**
 * EC ContentVerifier，验签在密码设备中完成。softDigest 为 false 时 SM3 摘要也在设备中计算。
 */
public class SdfContentVerifier implements ContentVerifier {

    private final SdfCryptoType sdfCryptoType;

    private final ECPublicKey publicKey;

    private final AlgorithmIdentifier algorithmIdentifier;

    private final String signAlgName;

    /**
     * Key size in bits, passed only to the soft-digest signer; the device-digest signer is built
     * without it.
     */
    private final int bits;

    private final boolean softDigest;

    private final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

    public SdfContentVerifier(SdfCryptoType sdfCryptoType, ECPublicKey publicKey) {
        this(sdfCryptoType, publicKey, new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3), Constants.SM3_WITH_SM2,
                Constants.KEY_BITS_256, true);
    }

    SdfContentVerifier(SdfCryptoType sdfCryptoType, ECPublicKey publicKey, AlgorithmIdentifier algorithmIdentifier,
                       String signAlgName, int bits, boolean softDigest) {
        this.sdfCryptoType = sdfCryptoType;
        this.publicKey = publicKey;
        this.algorithmIdentifier = algorithmIdentifier;
        this.signAlgName = signAlgName;
        this.bits = bits;
        this.softDigest = softDigest;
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
        try {
            SdfECBaseSigner signer = softDigest ? new SdfEcSignerWithSoftDigest(sdfCryptoType, signAlgName, bits)
                    : new SdfECSigner(sdfCryptoType, signAlgName);
            try {
                // The key is not wrapped in ParametersWithID, so the SM2 Z value is computed with
                // the default user ID.
                signer.init(false, new SdfECKeyParameters(publicKey));
                byte[] data = outputStream.toByteArray();
                signer.update(data, 0, data.length);
                // A bad or malformed signature gives false. Only an SdfSDKException from creating,
                // initialising or releasing the signer becomes RuntimeOperatorException.
                return signer.verifySignature(expected);
            } finally {
                signer.release();
            }
        } catch (SdfSDKException e) {
            throw new RuntimeOperatorException("sdf verify error: " + e.getMessage(), e);
        }
    }
}

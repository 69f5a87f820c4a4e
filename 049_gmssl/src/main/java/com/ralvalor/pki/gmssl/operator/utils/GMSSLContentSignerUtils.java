/*
 * Builds ContentSigner objects for private keys held in BouncyCastle software, in the JCA provider
 * registered as "CloudHSM", or in SDF devices. Software and CloudHSM signers come from
 * JcaContentSignerBuilder and may be wrapped by withParam, which changes only the reported
 * algorithm identifier. SDF signers are SdfSignatureContentSigner instances that buffer the
 * written bytes. Their getSignature sends that buffer to an RSA or EC device signer chosen by the
 * algorithm name. When the global crypto type is DONGJIN_HSM, the requested device type is
 * replaced by DONGJIN.
 */
package com.ralvalor.pki.gmssl.operator.utils;

import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfECBaseSigner;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfECKeyParameters;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfPrivateKey;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfRSAKeyParameters;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfRSASigner;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLCryptoType;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.Security;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.RuntimeOperatorException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * ContentSigner 生成工具：BC软算法、亚马逊云密码机（CloudHSM provider）、SDF 密码设备（PCI-E 卡、云密码机、东进密码机）。
 * isWithParam 为 true 时签名算法标识带 NULL 参数，否则使用算法的默认标识。
 */
public class GMSSLContentSignerUtils {

    static {
        // The provider is added only when absent, and it must be registered before any
        // setProvider("BC") build in this class.
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    public static ContentSigner generateContentSignerByBC(String algorithm, PrivateKey privateKey) throws OperatorCreationException {
        // The key must be usable by BouncyCastle. The identifier is BouncyCastle's default for the
        // algorithm name.
        return new JcaContentSignerBuilder(algorithm).setProvider(BouncyCastleProvider.PROVIDER_NAME).build(privateKey);
    }

    public static ContentSigner generateContentSignerByBC(String algorithm, PrivateKey privateKey, boolean isWithParam) throws OperatorCreationException {
        // For example, "SHA256withRSA" with true keeps the same signature bytes but reports the
        // identifier with explicit NULL parameters.
        return withParam(generateContentSignerByBC(algorithm, privateKey), algorithm, isWithParam);
    }

    /**
     * privateKey 为 CloudHSM 中的私钥，需先注册 CloudHSM provider（GMSSLPkiCryptoInit.getAmazonHsmInstance）
     */
    public static ContentSigner generateContentSignerByAmazonHsm(String algorithm, PrivateKey privateKey, boolean isWithParam) throws OperatorCreationException {
        // The provider is looked up by name. If it is not registered, the build fails with
        // OperatorCreationException.
        return withParam(new JcaContentSignerBuilder(algorithm).setProvider("CloudHSM").build(privateKey), algorithm, isWithParam);
    }

    public static ContentSigner generateContentSignerByYunhsm(String algorithm, PrivateKey privateKey) throws OperatorCreationException {
        // These defaults carry on to isWithParam false and an EC key length of 256.
        return generateContentSignerBySDF(SdfCryptoType.YUNHSM, algorithm, privateKey);
    }

    public static ContentSigner generateContentSignerByYunhsm(String algorithm, PrivateKey privateKey, boolean isWithParam) throws OperatorCreationException {
        return generateContentSignerBySDF(SdfCryptoType.YUNHSM, algorithm, privateKey, isWithParam);
    }

    public static ContentSigner generateContentSignerByYunhsm(String algorithm, PrivateKey privateKey, boolean isWithParam, int bits) throws OperatorCreationException {
        return generateContentSignerBySDF(SdfCryptoType.YUNHSM, algorithm, privateKey, isWithParam, bits);
    }

    public static ContentSigner generateContentSignerByPcie(String algorithm, PrivateKey privateKey) throws OperatorCreationException {
        return generateContentSignerBySDF(SdfCryptoType.PCIE, algorithm, privateKey);
    }

    public static ContentSigner generateContentSignerByPcie(String algorithm, PrivateKey privateKey, boolean isWithParam) throws OperatorCreationException {
        return generateContentSignerBySDF(SdfCryptoType.PCIE, algorithm, privateKey, isWithParam);
    }

    public static ContentSigner generateContentSignerBySDF(SdfCryptoType sdfCryptoType, String algorithm, PrivateKey privateKey) throws OperatorCreationException {
        // By default the identifier has no NULL parameter.
        return generateContentSignerBySDF(sdfCryptoType, algorithm, privateKey, false);
    }

    public static ContentSigner generateContentSignerBySDF(SdfCryptoType sdfCryptoType, String algorithm, PrivateKey privateKey, boolean isWithParam) throws OperatorCreationException {
        // 256 bits is the default EC key length and the size SM2 uses.
        return generateContentSignerBySDF(sdfCryptoType, algorithm, privateKey, isWithParam, 256);
    }

    /**
     * privateKey 必须是 SdfPrivateKey。RSA 算法用 SdfRSASigner，其他（SM3withSM2、ECDSA）用 EC 签名器，bits 为 EC 密钥长度。
     * 东进密码机模式下总是使用东进设备。
     */
    public static ContentSigner generateContentSignerBySDF(SdfCryptoType sdfCryptoType, String algorithm, PrivateKey privateKey,
                                                           boolean isWithParam, int bits) throws OperatorCreationException {
        // Keys held outside a device are rejected here, when the signer is created, rather than
        // later at signing time.
        if (!(privateKey instanceof SdfPrivateKey)) {
            throw new OperatorCreationException(" un support private key type " + privateKey.getClass());
        }
        // The global type is read on every call. Changing it affects signers created afterwards,
        // not ones that already exist.
        SdfCryptoType cryptoType = GMSSLPkiCryptoInit.getCryptoType() == GMSSLCryptoType.DONGJIN_HSM ? SdfCryptoType.DONGJIN : sdfCryptoType;
        // The identifier is computed once here. The RSA path also passes it to the device signer.
        return new SdfSignatureContentSigner(cryptoType, algorithm, (SdfPrivateKey) privateKey,
                generateAlgorithmIdentifier(algorithm, isWithParam), bits);
    }

    /**
     * 签名算法标识；isWithParam 为 true 时参数为 NULL
     */
    public static AlgorithmIdentifier generateAlgorithmIdentifier(String algorithm, boolean isWithParam) {
        // The lookup is by name. BouncyCastle's finder throws IllegalArgumentException for a name
        // it does not know.
        AlgorithmIdentifier algorithmIdentifier = new DefaultSignatureAlgorithmIdentifierFinder().find(algorithm);
        if (isWithParam) {
            // The OID is kept and only the parameters are replaced, so SM3withSM2 becomes {
            // sm2sign-with-sm3, NULL }.
            return new AlgorithmIdentifier(algorithmIdentifier.getAlgorithm(), DERNull.INSTANCE);
        }
        return algorithmIdentifier;
    }

    private static ContentSigner withParam(ContentSigner contentSigner, String algorithm, boolean isWithParam) {
        if (!isWithParam) {
            return contentSigner;
        }
        AlgorithmIdentifier algorithmIdentifier = generateAlgorithmIdentifier(algorithm, true);
        // The stream and signature pass straight through to the wrapped signer, so only the
        // identifier written into certificates or CMS changes.
        return new ContentSigner() {
            @Override
            public AlgorithmIdentifier getAlgorithmIdentifier() {
                return algorithmIdentifier;
            }

            @Override
            public OutputStream getOutputStream() {
                return contentSigner.getOutputStream();
            }

            @Override
            public byte[] getSignature() {
                return contentSigner.getSignature();
            }
        };
    }

    /**
     * 私钥在密码设备中的 ContentSigner
     */
    private static class SdfSignatureContentSigner implements ContentSigner {

        private final SdfCryptoType sdfCryptoType;
        private final String algorithm;
        private final SdfPrivateKey privateKey;
        private final AlgorithmIdentifier algorithmIdentifier;
        private final int bits;
        /**
         * The buffer keeps growing across writes and is never reset, so each instance should
         * produce only one signature.
         */
        private final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        SdfSignatureContentSigner(SdfCryptoType sdfCryptoType, String algorithm, SdfPrivateKey privateKey,
                                  AlgorithmIdentifier algorithmIdentifier, int bits) {
            this.sdfCryptoType = sdfCryptoType;
            this.algorithm = algorithm;
            this.privateKey = privateKey;
            this.algorithmIdentifier = algorithmIdentifier;
            this.bits = bits;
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
            // The snapshot covers everything written so far. Calling getSignature twice signs the
            // same data again.
            byte[] data = outputStream.toByteArray();
            try {
                // Same suffix rule as the verifier: "SHA256withRSA" goes to RSA, while
                // "SM3withSM2" and "SHA256withECDSA" go to the EC signer.
                if (algorithm.toUpperCase().endsWith("RSA")) {
                    SdfRSASigner signer = new SdfRSASigner(sdfCryptoType, algorithmIdentifier);
                    try {
                        signer.init(true, new SdfRSAKeyParameters(privateKey));
                        signer.update(data, 0, data.length);
                        byte[] signature = signer.generateSignature();
                        return signature;
                    } finally {
                        // release sits in finally so the device resources are freed even when
                        // init, update or generateSignature throws.
                        signer.release();
                    }
                }
                // bits affects only this EC path and is ignored for RSA.
                SdfECBaseSigner signer = GMSSLSdfSM2SignerUtils.generateSM2Signer(sdfCryptoType, algorithm, bits);
                try {
                    signer.init(true, new SdfECKeyParameters(privateKey));
                    signer.update(data, 0, data.length);
                    byte[] signature = signer.generateSignature();
                    return signature;
                } finally {
                    signer.release();
                }
            } catch (SdfSDKException e) {
                // getSignature cannot throw checked exceptions, so device errors are wrapped as
                // RuntimeOperatorException. Other runtime exceptions pass through unchanged.
                throw new RuntimeOperatorException("sdf sign error: " + e.getMessage(), e);
            }
        }
    }
}

/*
 * Builds Bouncy Castle ContentSigner objects, either in software from a standard JCA private key
 * or through SdfContentSigner for SDF-backed keys. The static block registers the Bouncy Castle
 * provider once per JVM if it is absent. The YUNHSM and PCIE methods only fix the SdfCryptoType
 * before delegating to generateContentSignerBySDF.
 */
package com.ralvalor.pki.gmssl.operator.utils;

import com.ralvalor.pki.gmssl.crypto.sdf.SdfContentSigner;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfPrivateKey;

import java.security.PrivateKey;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public class GMSSLSdfContentSignerUtils {

    static {
        // 创建BC provider
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * privateKey 是标准的私钥形式，通过bouncycastle来实现
     */
    public static ContentSigner generateContentSignerByBC(GMSSLSdfContentSignatureAlgorithm signatureAlgorithm, PrivateKey privateKey) throws OperatorCreationException {
        // The algorithm's getId() string is used as the JCA signature algorithm name, so the
        // software path depends on that string naming an algorithm the registered providers
        // support.
        JcaContentSignerBuilder contentSignerBuilder = new JcaContentSignerBuilder(signatureAlgorithm.getId());
        return contentSignerBuilder.build(privateKey);
    }

    /**
     * privateKey 必须是 SdfPrivateKey，通过密码机来实现
     */
    public static ContentSigner generateContentSignerByYunhsm(PrivateKey privateKey) throws OperatorCreationException {
        return generateContentSignerBySDF(SdfCryptoType.YUNHSM,privateKey);
    }

    /**
     * privateKey 必须是 SdfPrivateKey，通过PCIE卡来实现
     */
    public static ContentSigner generateContentSignerByPcie(PrivateKey privateKey) throws OperatorCreationException {
        return generateContentSignerBySDF(SdfCryptoType.PCIE,privateKey);
    }

    public static ContentSigner generateContentSignerBySDF(SdfCryptoType sdfCryptoType, PrivateKey privateKey) throws OperatorCreationException {

        // Any key that is not an SdfPrivateKey, including ordinary software keys, is rejected with
        // OperatorCreationException before an SDF signer is created.
        if (!(privateKey instanceof SdfPrivateKey)) {
            throw new OperatorCreationException(" un support private key type " + privateKey.getClass());
        }

        return  new SdfContentSigner(sdfCryptoType, (SdfPrivateKey) privateKey);
    }

}

/*
 * Produces ContentVerifier objects for checking signatures. Software verifiers come from a Bouncy
 * Castle ContentVerifierProvider built over the public key, which is then asked for a specific
 * AlgorithmIdentifier. SDF verifiers wrap the key in SdfContentVerifier for a given device type.
 * The static block registers Bouncy Castle when the class loads, and the builder calls that select
 * the provider by name depend on that registration. The YUNHSM and PCIE methods only choose the
 * SdfCryptoType.
 */
package com.ralvalor.pki.gmssl.operator.utils;

import com.ralvalor.pki.gmssl.crypto.sdf.SdfContentVerifier;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;

import java.security.PublicKey;
import java.security.Security;
import java.security.interfaces.ECPublicKey;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentVerifier;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;

public class GMSSLSdfContentVerifierUtils {

    static {
        // 创建BC provider
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * 标准的公钥，通过bouncycastle来实现
     */
    public static ContentVerifier generateContentVerifierByBC(GMSSLSdfContentSignatureAlgorithm signatureAlgorithm, PublicKey publicKey) throws OperatorCreationException {

        // Building the provider binds only the key, and the algorithm is chosen afterwards through
        // provider.get, so one provider could yield verifiers for different algorithms.
        ContentVerifierProvider provider = new JcaContentVerifierProviderBuilder()
                .setProvider(BouncyCastleProvider.PROVIDER_NAME)
                .build(publicKey);

        AlgorithmIdentifier algorithmIdentifier = signatureAlgorithm.convertAlgorithmIdentifier();
        return provider.get(algorithmIdentifier);
    }

    public static ContentVerifier generateContentVerifierByBC(AlgorithmIdentifier algorithmIdentifier, PublicKey publicKey) throws OperatorCreationException {
        ContentVerifierProvider provider = new JcaContentVerifierProviderBuilder().setProvider(BouncyCastleProvider.PROVIDER_NAME).build(publicKey);
        return provider.get(algorithmIdentifier);
    }

    public static ContentVerifier generateContentVerifierByYunhsm(PublicKey publicKey) throws OperatorCreationException {
        return generateContentVerifierBySdf(SdfCryptoType.YUNHSM, publicKey);
    }

    public static ContentVerifier generateContentVerifierByPcie(PublicKey publicKey) throws OperatorCreationException {
        return generateContentVerifierBySdf(SdfCryptoType.PCIE, publicKey);
    }

    public static ContentVerifier generateContentVerifierBySdf(SdfCryptoType sdfCryptoType, PublicKey publicKey) throws OperatorCreationException {
        // The cast requires an ECPublicKey; any other key type throws ClassCastException rather
        // than OperatorCreationException.
        return  new SdfContentVerifier(sdfCryptoType, (ECPublicKey) publicKey);
    }
}

/*
 * Creates ContentVerifierProvider instances from public keys, using Bouncy Castle's JCA builder
 * for standard keys or SdfContentVerifierProvider for a chosen SDF device type. The methods are
 * instance methods, so callers need an object, but no state is kept between calls.
 */
package com.ralvalor.pki.gmssl.operator.utils;

import com.ralvalor.pki.gmssl.crypto.sdf.SdfContentVerifierProvider;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfCryptoType;

import java.security.PublicKey;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;

public class GMSSLSdfContentVerifierProviderUtils {

    /**
     * 标准的公钥，通过bouncycastle来实现
     */
    public ContentVerifierProvider generateContentVerifierByBC(PublicKey publicKey) throws OperatorCreationException {
        // The key's encoded form is parsed into SubjectPublicKeyInfo so that both BC overloads
        // share one build path.
        return generateContentVerifierByBC(SubjectPublicKeyInfo.getInstance(publicKey.getEncoded()));
    }

    public ContentVerifierProvider generateContentVerifierByBC(SubjectPublicKeyInfo subjectPublicKeyInfo) throws OperatorCreationException {
        // The "BC" provider is looked up by name, and this class does not register it itself,
        // unlike the two utility classes in this package whose static blocks add it.
        return new JcaContentVerifierProviderBuilder().setProvider("BC").build(subjectPublicKeyInfo);
    }

    public ContentVerifierProvider generateContentVerifierByYunHsm(PublicKey publicKey) {
        return generateContentVerifierBySdf(SdfCryptoType.YUNHSM, publicKey);
    }

    public ContentVerifierProvider generateContentVerifierByPcie(PublicKey publicKey) {
        return generateContentVerifierBySdf(SdfCryptoType.PCIE, publicKey);
    }

    public ContentVerifierProvider generateContentVerifierBySdf(SdfCryptoType sdfCryptoType, PublicKey publicKey) {
        return  new SdfContentVerifierProvider(sdfCryptoType, publicKey);
    }
}

package com.ralvalor.pki.gmssl.operator.utils;

import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;

/**
 * @ClassName GMSSLSdfContentSignatureAlgorithm
 * @Description ContentSigner算法类型
 **/
public enum GMSSLSdfContentSignatureAlgorithm {
    SM3_WITH_SM2("SM3withSM2");
    private String id;

    public String getId() {
        return id;
    }

    GMSSLSdfContentSignatureAlgorithm(String id) {
        this.id = id;
    }

    public AlgorithmIdentifier convertAlgorithmIdentifier() {
        // The lookup is by name, so id must be a signature name the BouncyCastle finder
        // recognises.
        return new DefaultSignatureAlgorithmIdentifierFinder().find(getId());
    }

    public static GMSSLSdfContentSignatureAlgorithm convertContentSignatureAlgorithm(AlgorithmIdentifier algorithmIdentifier) {
        if (GMObjectIdentifiers.sm2sign_with_sm3.equals(algorithmIdentifier.getAlgorithm())) {
            return SM3_WITH_SM2;
        }
        // Any OID other than SM2-with-SM3 gives null, so callers must check the result.
        return null;
    }
}

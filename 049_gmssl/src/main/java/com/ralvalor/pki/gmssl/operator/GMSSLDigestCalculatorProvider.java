/*
 * Hands out BouncyCastle digest calculators for any digest algorithm identifier that
 * BouncyCastle's JCA layer supports. They always come from the BC provider, which the static block
 * registers. Each get builds a fresh JcaDigestCalculatorProvider, so calls share no state.
 */
package com.ralvalor.pki.gmssl.operator;

import java.security.Security;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * 摘要计算器（SM3/SHA1/SHA256 等），由 BC 实现
 */
public class GMSSLDigestCalculatorProvider implements DigestCalculatorProvider {

    static {
        // This registration must happen before get runs, so that setProvider("BC") can find the
        // provider.
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    @Override
    public DigestCalculator get(AlgorithmIdentifier digestAlgorithmIdentifier) throws OperatorCreationException {
        // BouncyCastle reports a digest OID it cannot handle as OperatorCreationException.
        return new JcaDigestCalculatorProviderBuilder().setProvider(BouncyCastleProvider.PROVIDER_NAME).build()
                .get(digestAlgorithmIdentifier);
    }
}

/*
 * SM2 key and signature identifiers under the same root arc that DigestObjectIdentifiers uses for
 * sm3, held here as a separate instance.
 */
package com.ralvalor.pki.ra.core.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface SM2ObjectIdentifiers {
    ASN1ObjectIdentifier    sm2Algorithm = new ASN1ObjectIdentifier("1.2.156.10197.1");

    ASN1ObjectIdentifier    sm2256 = sm2Algorithm.branch("301");

    public static final ASN1ObjectIdentifier    sm2SignWithSm3 = sm2Algorithm.branch("501");

    /**
     * Resolves to 1.2.156.10197.1.301.1.
     */
    public static final ASN1ObjectIdentifier    sm2256_sign = sm2256.branch("1");
    public static final ASN1ObjectIdentifier    sm2256_encrypt = sm2256.branch("3");

}

/*
 * Declares object identifiers for the SM2 key, SM2-with-SM3 signature and SM4 algorithms under one
 * shared arc.
 */
package com.ralvalor.ca.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * SM2/SM3/SM4 算法 OBJECT IDENTIFIER
 */
public interface SM2ObjectIdentifiers {
    ASN1ObjectIdentifier sm2Algorithm = new ASN1ObjectIdentifier("1.2.156.10197.1");
    /**
     * branch appends one arc to the parent, so this one is "1.2.156.10197.1.301".
     */
    ASN1ObjectIdentifier sm2256 = sm2Algorithm.branch("301");
    ASN1ObjectIdentifier sm2SignWithSm3 = sm2Algorithm.branch("501");
    ASN1ObjectIdentifier sm4 = sm2Algorithm.branch("104");
}

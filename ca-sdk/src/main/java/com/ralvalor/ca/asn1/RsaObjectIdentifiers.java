/*
 * Holds RSA-related ASN.1 object identifiers as interface constants, deriving every one but the
 * base from that shared base.
 */
package com.ralvalor.ca.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * RSA 算法 OBJECT IDENTIFIER
 */
public interface RsaObjectIdentifiers {
    ASN1ObjectIdentifier rsaAlgorithm = new ASN1ObjectIdentifier("1.2.840.113549.1.1");
    /**
     * branch appends one arc, so this is 1.2.840.113549.1.1.1, and the next two end in .5 and .11.
     */
    ASN1ObjectIdentifier rsaEncryption = rsaAlgorithm.branch("1");
    ASN1ObjectIdentifier sha1WithRSA = rsaAlgorithm.branch("5");
    ASN1ObjectIdentifier sha256WithRSA = rsaAlgorithm.branch("11");
}

/*
 * Holds fixed ASN.1 object identifiers, each parsed once from its dotted string as an implicitly
 * public static final interface field.
 */
package com.ralvalor.ca.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * NIST 椭圆曲线与签名算法 OBJECT IDENTIFIER
 */
public interface NISTObjectIdentifiers {
    ASN1ObjectIdentifier nistSignAlgorithm = new ASN1ObjectIdentifier("1.2.840.10045.4.3.2");
    ASN1ObjectIdentifier nist256 = new ASN1ObjectIdentifier("1.2.840.10045.3.1.7");
    /**
     * Unlike the two fields above, this and the next two identifiers sit under the separate root
     * arc 1.3.132.
     */
    ASN1ObjectIdentifier nist384 = new ASN1ObjectIdentifier("1.3.132.0.34");
    ASN1ObjectIdentifier nist512 = new ASN1ObjectIdentifier("1.3.132.0.35");
    ASN1ObjectIdentifier ecies = new ASN1ObjectIdentifier("1.3.132.1.7");
}

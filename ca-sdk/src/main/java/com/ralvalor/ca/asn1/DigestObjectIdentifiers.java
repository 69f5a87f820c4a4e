/*
 * Declares object identifiers for the SM3, SHA-1, SHA-256, SHA-384 and SHA-512 digest algorithms,
 * so callers can compare or build AlgorithmIdentifiers against them.
 */
package com.ralvalor.ca.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * 摘要算法 OBJECT IDENTIFIER
 */
public interface DigestObjectIdentifiers {
    ASN1ObjectIdentifier sm3 = new ASN1ObjectIdentifier("1.2.156.10197.1.401");
    ASN1ObjectIdentifier id_sha1 = new ASN1ObjectIdentifier("1.3.14.3.2.26");
    ASN1ObjectIdentifier id_sha256 = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.2.1");
    ASN1ObjectIdentifier id_sha384 = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.2.2");
    ASN1ObjectIdentifier id_sha512 = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.2.3");
    /**
     * These four names are aliases of the id_ fields above, so each pair refers to the same
     * instance and compares equal.
     */
    ASN1ObjectIdentifier sha1 = id_sha1;
    ASN1ObjectIdentifier sha256 = id_sha256;
    ASN1ObjectIdentifier sha384 = id_sha384;
    ASN1ObjectIdentifier sha512 = id_sha512;
}

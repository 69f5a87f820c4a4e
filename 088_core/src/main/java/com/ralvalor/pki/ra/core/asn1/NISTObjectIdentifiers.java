/*
 * Holds fixed object identifiers, built with Bouncy Castle's ASN1ObjectIdentifier, for
 * elliptic-curve signature algorithms, named curves and ECIES; as interface fields they are
 * implicitly public, static and final.
 */
package com.ralvalor.pki.ra.core.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * NIST相关OID
 */
public interface NISTObjectIdentifiers {
    /**
     * NIST签名算法
     */
    ASN1ObjectIdentifier nistSignAlgorithm = new ASN1ObjectIdentifier( "1.2.840.10045.4.3.2" );
    /**
     * nist256算法标识
     */
    ASN1ObjectIdentifier nist256 = new ASN1ObjectIdentifier( "1.2.840.10045.3.1.7" );

    /**
     * ECIES加密算法标识符
     */
    ASN1ObjectIdentifier ecies = new ASN1ObjectIdentifier( "1.3.132.1.7" );

    /* ansi-X9-62 曲线与签名算法 */
    ASN1ObjectIdentifier ansi_X9_62 = new ASN1ObjectIdentifier( "1.2.840.10045" );
    ASN1ObjectIdentifier nist384 = new ASN1ObjectIdentifier( "1.3.132.0.34" );
    ASN1ObjectIdentifier nist512 = new ASN1ObjectIdentifier( "1.3.132.0.35" );
    /**
     * Carries the same dotted value as nistSignAlgorithm, so the two constants compare equal and
     * either one matches the same signature algorithm.
     */
    ASN1ObjectIdentifier sha256WithECDSA = new ASN1ObjectIdentifier( "1.2.840.10045.4.3.2" );
    ASN1ObjectIdentifier sha384WithECDSA = new ASN1ObjectIdentifier( "1.2.840.10045.4.3.3" );
    ASN1ObjectIdentifier sha512WithECDSA = new ASN1ObjectIdentifier( "1.2.840.10045.4.3.4" );

}

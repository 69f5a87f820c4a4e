/*
 * Holds RSA algorithm identifiers as Bouncy Castle constants; each one after rsaAlgorithm is made
 * with branch on that arc, so branch("11") yields 1.2.840.113549.1.1.11.
 */
package com.ralvalor.pki.ra.core.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Rsa 算法标识
 */
public interface RsaObjectIdentifiers {

    /** PKCS#1 **/
    ASN1ObjectIdentifier rsaAlgorithm = new ASN1ObjectIdentifier( "1.2.840.113549.1.1" );

    /* 1.2.840.113549.1.1.x */
    ASN1ObjectIdentifier rsaEncryption = rsaAlgorithm.branch("1");

    /* 1.2.840.113549.1.1.x */
    ASN1ObjectIdentifier sha1WithRSA = rsaAlgorithm.branch("5");

    ASN1ObjectIdentifier sha256WithRSA = rsaAlgorithm.branch("11");
    ASN1ObjectIdentifier sha512WithRSA = rsaAlgorithm.branch("13");

}

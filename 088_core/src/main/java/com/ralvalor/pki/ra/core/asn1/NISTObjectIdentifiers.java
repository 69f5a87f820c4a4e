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

}

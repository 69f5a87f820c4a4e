package com.ralvalor.pki.ca.openapi.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * NIST 签名算法 OBJECT IDENTIFIER
 *
 * <br>nistSignAlgorithm  OBJECT IDENTIFIER ::= {1 2 840 10045 4 3 2}
 */
public interface NISTObjectIdentifiers {
  ASN1ObjectIdentifier nistSignAlgorithm = new ASN1ObjectIdentifier("1.2.840.10045.4.3.2");
}

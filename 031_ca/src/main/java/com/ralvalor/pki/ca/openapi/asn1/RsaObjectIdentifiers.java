package com.ralvalor.pki.ca.openapi.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Object id for rsa algorithm.
 *
 * <br>rsaAlgorithm    OBJECT IDENTIFIER ::= { iso-itu-t member-body us(840) rsadsi(113549) pkcs(1) pkcs-1(1) }
 * <br>rsaAlgorithm = 1.2.840.113549.1.1
 * <br>fromStringToDER (rsaAlgorithm) = 06 08 2a 86 48 86 f7 0d 01 01.
 */
public interface RsaObjectIdentifiers {
  ASN1ObjectIdentifier rsaAlgorithm = new ASN1ObjectIdentifier("1.2.840.113549.1.1");
  ASN1ObjectIdentifier sha1WithRSA = rsaAlgorithm.branch("5");
  ASN1ObjectIdentifier sha256WithRSA = rsaAlgorithm.branch("11");
}

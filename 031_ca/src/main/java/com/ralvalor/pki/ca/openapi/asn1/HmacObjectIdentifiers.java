package com.ralvalor.pki.ca.openapi.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Object id for HMAC algorithm.
 *
 * <br>digestAlgorithm    OBJECT IDENTIFIER ::= {1 2 840 113549 2}
 * <br>HMAC_SHA1    OBJECT IDENTIFIER ::=  {digestAlgorithm 7}
 * <br>HMAC_SHA224    OBJECT IDENTIFIER ::=  {digestAlgorithm 8}
 * <br>HMAC_SHA256   OBJECT IDENTIFIER ::=  {digestAlgorithm 9}
 * <br>HMAC_SHA384   OBJECT IDENTIFIER ::=  {digestAlgorithm 10}
 * <br>HMAC_SHA512   OBJECT IDENTIFIER ::=  {digestAlgorithm 11}
 */
public interface HmacObjectIdentifiers {
  ASN1ObjectIdentifier digestAlgorithm = new ASN1ObjectIdentifier("1.2.840.113549.2");
   ASN1ObjectIdentifier HmacWithSHA1 =  digestAlgorithm.branch("7").intern();
   ASN1ObjectIdentifier HmacWithSHA224 =  digestAlgorithm.branch("8").intern();
   ASN1ObjectIdentifier HmacWithSHA256 =  digestAlgorithm.branch("9").intern();
   ASN1ObjectIdentifier HmacWithSHA384 =  digestAlgorithm.branch("10").intern();
   ASN1ObjectIdentifier HmacWithSHA512 =  digestAlgorithm.branch("11").intern();
}

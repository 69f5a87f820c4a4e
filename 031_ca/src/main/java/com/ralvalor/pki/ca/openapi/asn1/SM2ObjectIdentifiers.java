package com.ralvalor.pki.ca.openapi.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * Object id for sm2 algorithm.
 *
 * <br>sm2-SM3           OBJECT IDENTIFIER        ::=  {wapi-arithmetic  501}
 * <br>wapi-arithmetic   OBJECT IDENTIFIER        ::=  { 1 2 156 10197 1 }
 *
 */
public interface SM2ObjectIdentifiers {
  ASN1ObjectIdentifier sm2Algorithm = new ASN1ObjectIdentifier("1.2.156.10197.1");
  ASN1ObjectIdentifier sm2256 =  sm2Algorithm.branch("301");
  ASN1ObjectIdentifier sm2SignWithSm3 =  sm2Algorithm.branch("501");
}

/*
 * Two cipher identifiers, each written as a full dotted string rather than derived with branch.
 */
package com.ralvalor.pki.ra.core.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface SymmetryObjectIdentifiers {

    ASN1ObjectIdentifier sm4 = new ASN1ObjectIdentifier("1.2.156.10197.1.104");

    ASN1ObjectIdentifier aes128ECB = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.1.1");
}

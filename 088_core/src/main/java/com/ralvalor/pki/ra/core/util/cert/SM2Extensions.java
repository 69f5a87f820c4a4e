/*
 * Declares five interned ASN.1 object identifiers under the arc 1.2.156.10260.4.1, numbered .1 to
 * .5, as shared constants. Interning makes equal identifiers resolve to one cached instance.
 */
package com.ralvalor.pki.ra.core.util.cert;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class SM2Extensions {
    public static final ASN1ObjectIdentifier identifyCode = new ASN1ObjectIdentifier("1.2.156.10260.4.1.1").intern();

    public static final ASN1ObjectIdentifier insuranceNumber = new ASN1ObjectIdentifier("1.2.156.10260.4.1.2").intern();

    public static final ASN1ObjectIdentifier iCRegistrationNumber = new ASN1ObjectIdentifier(
            "1.2.156.10260.4.1.3").intern();

    public static final ASN1ObjectIdentifier organizationCode = new ASN1ObjectIdentifier("1.2.156.10260.4.1.4").intern();

    public static final ASN1ObjectIdentifier taxationNumber = new ASN1ObjectIdentifier("1.2.156.10260.4.1.5").intern();
}

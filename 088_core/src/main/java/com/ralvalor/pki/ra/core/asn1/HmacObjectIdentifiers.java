/*
 * HMAC algorithm identifiers, each built by appending one numeric arc to the shared root arc.
 */
package com.ralvalor.pki.ra.core.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface HmacObjectIdentifiers {

    ASN1ObjectIdentifier    hmacAlgorithm = new ASN1ObjectIdentifier("1.2.840.113549.2");

    /**
     * intern returns the canonical cached instance, so equal identifiers built elsewhere can share
     * this object; this one resolves to 1.2.840.113549.2.7.
     */
    public static final ASN1ObjectIdentifier HmacWithSHA1 = hmacAlgorithm.branch("7").intern();
    public static final ASN1ObjectIdentifier HmacWithSHA224 = hmacAlgorithm.branch("8").intern();
    public static final ASN1ObjectIdentifier HmacWithSHA256 = hmacAlgorithm.branch("9").intern();
    public static final ASN1ObjectIdentifier HmacWithSHA384 = hmacAlgorithm.branch("10").intern();
    public static final ASN1ObjectIdentifier HmacWithSHA512 = hmacAlgorithm.branch("11").intern();
}

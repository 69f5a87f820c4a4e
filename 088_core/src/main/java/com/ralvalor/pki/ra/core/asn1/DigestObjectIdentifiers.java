/*
 * Digest algorithm object identifiers, held as interface constants that any class can reference.
 * Most are derived from a root arc with branch, which appends one arc to the parent's dotted
 * string.
 */
package com.ralvalor.pki.ra.core.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public interface DigestObjectIdentifiers {
    public static final ASN1ObjectIdentifier sm_scheme = new ASN1ObjectIdentifier("1.2.156.10197.1");
    /**
     * Resolves to 1.2.156.10197.1.401.
     */
    public static final ASN1ObjectIdentifier sm3 = sm_scheme.branch("401");

    public static final ASN1ObjectIdentifier nistAlgorithm  = new ASN1ObjectIdentifier("2.16.840.1.101.3.4");
    public static final ASN1ObjectIdentifier hashAlgs       = nistAlgorithm.branch("2");
    /**
     * Arc 1 under hashAlgs gives 2.16.840.1.101.3.4.2.1, and the next five constants follow with
     * arcs 2 to 6.
     */
    public static final ASN1ObjectIdentifier id_sha256      = hashAlgs.branch("1");
    public static final ASN1ObjectIdentifier id_sha384      = hashAlgs.branch("2");
    public static final ASN1ObjectIdentifier id_sha512      = hashAlgs.branch("3");
    public static final ASN1ObjectIdentifier id_sha224      = hashAlgs.branch("4");
    public static final ASN1ObjectIdentifier id_sha512_224  = hashAlgs.branch("5");
    public static final ASN1ObjectIdentifier id_sha512_256  = hashAlgs.branch("6");

    public static final ASN1ObjectIdentifier id_sha1        = new ASN1ObjectIdentifier("1.3.14.3.2.26");

}

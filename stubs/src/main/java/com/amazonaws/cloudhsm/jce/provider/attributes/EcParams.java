// Stand-in for the AWS CloudHSM JCE EC curve parameters: DER encoded curve object identifiers.
package com.amazonaws.cloudhsm.jce.provider.attributes;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.sec.SECObjectIdentifiers;

/**
 * Each constant is a SEC curve identifier's DER encoding, built at class load.
 */
public final class EcParams {

    public static final byte[] EC_CURVE_PRIME256 = encode(SECObjectIdentifiers.secp256r1);

    public static final byte[] EC_CURVE_PRIME384 = encode(SECObjectIdentifiers.secp384r1);

    public static final byte[] EC_CURVE_SECP521 = encode(SECObjectIdentifiers.secp521r1);

    private EcParams() {
    }

    private static byte[] encode(ASN1ObjectIdentifier oid) {
        try {
            return oid.getEncoded();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

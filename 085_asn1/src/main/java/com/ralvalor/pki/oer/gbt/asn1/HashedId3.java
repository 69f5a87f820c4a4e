/*
 * Wraps caller bytes in an OctetString; the constructor sets the length before storing them.
 */
package com.ralvalor.pki.oer.gbt.asn1;

import com.ralvalor.pki.oer.base.OctetString;

public class HashedId3 extends OctetString {
    /**
     * HashedId3 ::= OCTET STRING (SIZE(3))
     */
    public HashedId3(byte[] hashes) {
        setLength(3);
        setString(hashes);
    }
}

/*
 * An octet string whose declared length is set to 8 before the given hash bytes are stored.
 */
package com.ralvalor.pki.itsca.oer.asn1;

import com.ralvalor.pki.itsca.oer.asn1.base.OctetString;

public class HashedId8 extends OctetString {
    /**
     * HashedId8 ::= OCTET STRING (SIZE(8))
     */
    public HashedId8(byte[] hashes) {
        setLength(8);
        setString(hashes);
    }
}

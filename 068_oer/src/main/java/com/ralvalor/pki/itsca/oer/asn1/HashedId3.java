package com.ralvalor.pki.itsca.oer.asn1;

import com.ralvalor.pki.itsca.oer.asn1.base.OctetString;

/**
 *<pre>
 *  HashedId3 ::= OCTET STRING (SIZE(3))
 *</pre>
 */
public class HashedId3 extends OctetString {

    /**
     * Fixed at 3 bytes. The length is set before the string is stored.
     */
    public HashedId3(byte[] string) {
        super();
        setLength(3);
        setString(string);
    }
}

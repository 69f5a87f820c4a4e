/*
 * Wraps a single assurance byte as an octet string whose length is set to 1 before the value is
 * stored.
 */
package com.ralvalor.pki.itsca.oer.asn1;

import com.ralvalor.pki.itsca.oer.asn1.base.OctetString;

/**
 * SubjectAssurance ::= OCTET STRING (SIZE(1))
 */
public class SubjectAssurance extends OctetString {
    public SubjectAssurance(byte[] assurance) {
        setLength(1);
        setString(assurance);
    }
}

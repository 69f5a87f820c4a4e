package com.ralvalor.pki.itsca.oer.asn1;

import com.ralvalor.pki.itsca.oer.asn1.base.OctetString;

/**
 * Opaque ::= OCTET STRING，可变长度，编码时带长度前缀
 */
public class Opaque extends OctetString {
}

package com.ralvalor.pki.itsca.oer.asn1;

/**
 *<pre>
 * CipherText ::= Opaque
 *</pre>
 */
public class CipherText extends Opaque {
}

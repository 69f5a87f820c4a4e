/*
 * Subtype of Opaque that adds nothing, inheriting all its behaviour.
 */
package com.ralvalor.pki.oer.gbt.asn1;

public class CipherText extends Opaque {
}

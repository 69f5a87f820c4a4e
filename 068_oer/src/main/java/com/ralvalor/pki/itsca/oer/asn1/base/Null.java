/*
 * NULL type whose getValues returns null; getInstance only passes the bytes to fromByteArray.
 */
package com.ralvalor.pki.itsca.oer.asn1.base;

import java.util.Vector;

/**
 * NULL类型
 */
public class Null extends OERObject {
	public static Null getInstance(byte[] obj) {
		Null aNull = new Null();
		aNull.fromByteArray(obj);
		return aNull;
	}

	@Override
	public Vector getValues() {
		return null;
	}
}

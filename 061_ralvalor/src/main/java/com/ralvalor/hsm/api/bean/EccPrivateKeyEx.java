/*
 * Holds an ECC private key for the Ex methods of SdfApi as a bit size and a key array k. The
 * default length of k is ECC_MAX_LEN/2 = 128/2 = 64 bytes, and toString prints bits but replaces k
 * with a fixed mask.
 */
package com.ralvalor.hsm.api.bean;

import java.io.Serializable;

public class EccPrivateKeyEx implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final int ECC_MAX_LEN = 128;
	private int bits;
	private byte[] k = new byte[ECC_MAX_LEN/2];
	
	public EccPrivateKeyEx() {}
	
	public EccPrivateKeyEx(int bits, byte[] k) {
		this.bits = bits;
		this.k = k;
	}
	
	public int getBits() {
		return bits;
	}
	public void setBits(int bits) {
		this.bits = bits;
	}
	public byte[] getK() {
		return k;
	}
	public void setK(byte[] k) {
		this.k = k;
	}
	
	@Override
	public String toString() {
		return "EccPrivateKey [bits=" + bits + ", k=****]";
	}

}

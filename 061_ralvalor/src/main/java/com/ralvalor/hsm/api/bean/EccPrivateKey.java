package com.ralvalor.hsm.api.bean;

import java.io.Serializable;

/**
 * ECC private key for the SdfApi natives: k is a 64-byte buffer with the value at the end.
 */
public class EccPrivateKey implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final int ECC_MAX_LEN = 64;
	private int bits;
	private byte[] k = new byte[ECC_MAX_LEN];

	public EccPrivateKey() {}

	public EccPrivateKey(int bits, byte[] k) {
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

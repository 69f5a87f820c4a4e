package com.ralvalor.hsm.api.bean;

import java.io.Serializable;
import java.util.Arrays;

/**
 * RSA public key for the SdfApi natives: m and e are 512-byte buffers (4096 bits) with the value at
 * the end.
 */
public class RsaPublicKey implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int RSA_MAX_LEN = 512;

	private int bits;
	private byte[] m = new byte[RSA_MAX_LEN];
	private byte[] e = new byte[RSA_MAX_LEN];

	public RsaPublicKey() {}

	public RsaPublicKey(int bits, byte[] m, byte[] e) {
		this.bits = bits;
		this.m = m;
		this.e = e;
	}

	public int getBits() {
		return bits;
	}
	public void setBits(int bits) {
		this.bits = bits;
	}
	public byte[] getM() {
		return m;
	}
	public void setM(byte[] m) {
		this.m = m;
	}
	public byte[] getE() {
		return e;
	}
	public void setE(byte[] e) {
		this.e = e;
	}

	@Override
	public String toString() {
		return "RsaPublicKey [bits=" + bits + ", m=" + Arrays.toString(m) + ", e=" + Arrays.toString(e) + "]";
	}
}

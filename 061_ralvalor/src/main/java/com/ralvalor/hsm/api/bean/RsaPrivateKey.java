package com.ralvalor.hsm.api.bean;

import java.io.Serializable;

/**
 * RSA private key filled by the SdfApi natives: m, e, d of 512 bytes, the two primes and CRT
 * exponents of 256 bytes each, and the CRT coefficient coef.
 */
public class RsaPrivateKey implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int RSA_MAX_LEN = 512;
	public static final int RSA_MAX_PLEN = 256;

	private int bits;
	private byte[] m = new byte[RSA_MAX_LEN];
	private byte[] e = new byte[RSA_MAX_LEN];
	private byte[] d = new byte[RSA_MAX_LEN];
	private byte[][] prime = new byte[2][RSA_MAX_PLEN];
	private byte[][] pexp = new byte[2][RSA_MAX_PLEN];
	private byte[] coef = new byte[RSA_MAX_PLEN];

	public RsaPrivateKey() {}

	public int getBits() {
		return bits;
	}
	public byte[] getM() {
		return m;
	}
	public byte[] getE() {
		return e;
	}
	public byte[] getD() {
		return d;
	}
	public byte[][] getPrime() {
		return prime;
	}
	public byte[][] getPexp() {
		return pexp;
	}
	public byte[] getCoef() {
		return coef;
	}
}

package com.ralvalor.hsm.api.bean;

import java.io.Serializable;
import java.util.Arrays;

/**
 * ECC signature for the SdfApi natives: r and s are 64-byte buffers with the value at the end.
 */
public class EccSignature implements Serializable {
	private static final long serialVersionUID = 1L;

	public final static int ECC_MAX_LEN = 64;

	private byte[] r = new byte[ECC_MAX_LEN];
	private byte[] s = new byte[ECC_MAX_LEN];

	public EccSignature() {}

	public EccSignature(byte[] r, byte[] s) {
		this.r = r;
		this.s = s;
	}
	public byte[] getR() {
		return r;
	}
	public void setR(byte[] r) {
		this.r = r;
	}
	public byte[] getS() {
		return s;
	}
	public void setS(byte[] s) {
		this.s = s;
	}

	@Override
	public String toString() {
		return "EccSignature [r=" + Arrays.toString(r) + ", s=" + Arrays.toString(s) + "]";
	}
}

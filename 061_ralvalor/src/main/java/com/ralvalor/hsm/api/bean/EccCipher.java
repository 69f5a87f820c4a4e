package com.ralvalor.hsm.api.bean;

import java.io.Serializable;
import java.util.Arrays;

/**
 * ECC ciphertext for the SdfApi natives: x and y of 64 bytes each, the 32-byte hash m, and the
 * cipher c of length l.
 */
public class EccCipher implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int X_LEN = 64;
	public static final int Y_LEN = 64;
	public static final int M_LEN = 32;
	/**
	 * Largest cipher the natives write into c.
	 */
	public static final int C_MAX_LEN = 4096;
	private byte[] x = new byte[X_LEN];
	private byte[] y = new byte[Y_LEN];
	private byte[] m = new byte[M_LEN];
	private int l;
	private byte[] c = new byte[C_MAX_LEN];

	public EccCipher() {}

	public EccCipher(byte[] x, byte[] y, byte[] m, int l, byte[] c) {
		this.x = x;
		this.y = y;
		this.m = m;
		this.l = l;
		this.c = c;
	}

	public byte[] getX() {
		return x;
	}
	public void setX(byte[] x) {
		this.x = x;
	}
	public byte[] getY() {
		return y;
	}
	public void setY(byte[] y) {
		this.y = y;
	}
	public byte[] getM() {
		return m;
	}
	public void setM(byte[] m) {
		this.m = m;
	}
	public int getL() {
		return l;
	}
	public void setL(int l) {
		this.l = l;
	}
	public byte[] getC() {
		return c;
	}
	public void setC(byte[] c) {
		this.c = c;
	}

	@Override
	public String toString() {
		return "EccCipher [x=" + Arrays.toString(x) + ", y=" + Arrays.toString(y) + ", m=" + Arrays.toString(m) + ", l="
				+ l + ", c=" + Arrays.toString(c) + "]";
	}
}

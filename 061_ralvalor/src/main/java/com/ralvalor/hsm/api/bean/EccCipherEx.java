/*
 * Holds an ECC ciphertext for the Ex methods of SdfApi: x and y arrays of 128 bytes, m of 32
 * bytes, and c with its length l. The constructor and setters store the caller's arrays
 * themselves, and the getters return them, with no copying.
 */
package com.ralvalor.hsm.api.bean;

import java.io.Serializable;
import java.util.Arrays;

public class EccCipherEx implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public static final int X_LEN = 128;
	public static final int Y_LEN = 128;
	public static final int M_LEN = 32;
	private byte[] x = new byte[X_LEN];
	private byte[] y = new byte[Y_LEN];
	private byte[] m = new byte[M_LEN];
	private int l;
	/**
	 * c is sized while l still holds its default of 0, so a default-constructed object has an
	 * empty c. setL never resizes it, so callers must set c to a buffer of the length they need.
	 */
	private byte[] c = new byte[l];
	
	public EccCipherEx() {}
	
	public EccCipherEx(byte[] x, byte[] y, byte[] m, int l, byte[] c) {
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

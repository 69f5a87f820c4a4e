/*
 * Holds an ECC public key for the Ex methods of SdfApi: a bit size plus x and y arrays
 * preallocated at ECC_MAX_LEN bytes. The constructor and setters keep the caller's arrays as
 * given, so their length is not checked against that size.
 */
package com.ralvalor.hsm.api.bean;

import java.io.Serializable;
import java.util.Arrays;

public class EccPublicKeyEx implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public static final int ECC_MAX_BITS = 1024;
	/**
	 * Rounds bits up to whole bytes: (1024 + 7) / 8 = 1031 / 8 = 128 in integer division.
	 */
	public static final int ECC_MAX_LEN = ((ECC_MAX_BITS+7)/8);
	
	private int bits;
	private byte[] x = new byte[EccPublicKeyEx.ECC_MAX_LEN];
	private byte[] y = new byte[EccPublicKeyEx.ECC_MAX_LEN];
	
	public EccPublicKeyEx() {}
	
	public EccPublicKeyEx(int bits, byte[] x, byte[] y) {
		this.bits = bits;
		this.x = x;
		this.y = y;
	}

	public int getBits() {
		return bits;
	}

	public void setBits(int bits) {
		this.bits = bits;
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

	public static int getEccMaxBits() {
		return ECC_MAX_BITS;
	}

	public static int getEccMaxLen() {
		return ECC_MAX_LEN;
	}

	@Override
	public String toString() {
		return "EccPublicKey [bits=" + bits + ", x=" + Arrays.toString(x) + ", y=" + Arrays.toString(y) + "]";
	}
	
}

package com.ralvalor.hsm.api.bean;

import java.io.Serializable;
import java.util.Arrays;

/**
 * ECC public key passed to and filled by the SdfApi natives: x and y are 64-byte buffers with the
 * value at the end (zeros at the head).
 */
public class EccPublicKey implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int ECC_MAX_BITS = 512;
	public static final int ECC_MAX_LEN = ((ECC_MAX_BITS+7)/8);

	private int bits;
	private byte[] x = new byte[EccPublicKey.ECC_MAX_LEN];
	private byte[] y = new byte[EccPublicKey.ECC_MAX_LEN];

	public EccPublicKey() {}

	public EccPublicKey(int bits, byte[] x, byte[] y) {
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

	@Override
	public String toString() {
		return "EccPublicKey [bits=" + bits + ", x=" + Arrays.toString(x) + ", y=" + Arrays.toString(y) + "]";
	}
}

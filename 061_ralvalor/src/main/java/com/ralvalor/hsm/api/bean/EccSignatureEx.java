/*
 * Holds an ECC signature as r and s byte arrays, each preallocated at ECC_MAX_LEN = 128 bytes. It
 * is the type taken by the Ex sign and verify methods of SdfApi, and it stores caller arrays
 * without copying.
 */
package com.ralvalor.hsm.api.bean;

import java.io.Serializable;
import java.util.Arrays;

public class EccSignatureEx  implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public final static int ECC_MAX_LEN = 128;
	
	private byte[] r = new byte[ECC_MAX_LEN];
	private byte[] s = new byte[ECC_MAX_LEN];
	
	public EccSignatureEx() {}
	
	public EccSignatureEx(byte[] r, byte[] s) {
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

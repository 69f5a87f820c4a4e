/*
 * Holds integer algorithm identifiers as public static fields; they aren't final, so any code can
 * reassign them.
 */
package com.ralvalor.hsm.api.alg;

public class AlgId {
	public static int SGD_SM1_ECB = 257;
	public static int SGD_SM1_CBC = 258;
	public static int SGD_SM1_MAC = 272;

	public static int SGD_SM4_ECB = 1025;
	public static int SGD_SM4_CBC = 1026;
	public static int SGD_SM4_MAC = 1040;

	public static int SGD_RSA = 65536;

	public static int SGD_SM2 = 131328;
	public static int SGD_SM2_1 = 131584;
	public static int SGD_SM2_2 = 132096;
	public static int SGD_SM2_3 = 133120;

	public static int SGD_SM3 = 1;
	public static int SGD_SHA1 = 2;
	public static int SGD_SHA256 = 4;
	/**
	 * Combined signature IDs equal a base ID plus a hash ID: 65536 + 1 = 65537 here, and
	 * SGD_SM3_SM2 is SGD_SM2_1 plus SGD_SM3, 131584 + 1 = 131585.
	 */
	public static int SGD_SM3_RSA = 65537;
	public static int SGD_SHA1_RSA = 65538;
	public static int SGD_SHA256_RSA = 65540;
	public static int SGD_SM3_SM2 = 131585;
}

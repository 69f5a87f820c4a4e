/*
 * Named int identifiers for algorithms, matching the int algorithmId parameters of SdfApi.
 * Combined signature ids are the bitwise OR of a public-key id and a hash id. For example,
 * SGD_SM3_SM2 is SGD_SM2_1 (0x00020200) | SGD_SM3 (0x1) = 0x00020201, and SGD_SHA256_RSA is
 * SGD_RSA (0x00010000) | SGD_SHA256 (0x4) = 0x00010004.
 */
package com.ralvalor.hsm.api.alg;

public class AlgId {

	public static int SGD_SM1_ECB = 0x00000101;
	public static int SGD_SM1_CBC = 0x00000102;
	public static int SGD_SM1_MAC = 0x00000110;
	public static int SGD_SM4_ECB = 0x00000401;
	public static int SGD_SM4_CBC = 0x00000402;
	public static int SGD_SM4_MAC = 0x00000410;
	public static int SGD_RSA = 0x00010000;
	public static int SGD_SM2 = 0x00020100;
	public static int SGD_SM2_1 = 0x00020200;
	public static int SGD_SM2_2 = 0x00020400;
	public static int SGD_SM2_3 = 0x00020800;
	public static int SGD_ECC_NISTP256=0X00040100;
	public static int SGD_ECC_NISTP384=0X40200;
	public static int SGD_ECC_NISTP521=0X40400;
	public static int SGD_SM3 = 0x00000001;
	public static int SGD_SHA1 = 0x00000002;
	public static int SGD_SHA256 = 0x00000004;
	public static int SGD_SHA224 = 0x00000008;
	public static int SGD_SHA384 = 0x00000011;
	public static int SGD_SHA512 = 0x00000012;
	public static int SGD_SM3_RSA = 0x00010001;
	public static int SGD_SHA1_RSA = 0x00010002;
	public static int SGD_SHA256_RSA = 0x00010004;
	public static int SGD_SM3_SM2 = 0x00020201;
	public static int SGD_AES_CCM = 0x00001111;
	public static int SGD_AES192_CCM = 0x00001211;
	public static int SGD_AES256_CCM = 0x00001411;
}

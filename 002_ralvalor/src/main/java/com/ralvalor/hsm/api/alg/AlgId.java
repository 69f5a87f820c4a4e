package com.ralvalor.hsm.api.alg;

/**
 * Codes are compared as plain ints. Each signature code is the OR of a key-algorithm code and a
 * hash code.
 */
public class AlgId   {
    public static  int SGD_SM1_ECB			    =	0x00000101;	//SM1 算法
    public static  int SGD_SM1_CBC			    =	0x00000102;
    public static  int SGD_SM1_MAC			    =	0x00000110;

    public static  int SGD_SM4_ECB			    =	0x00000401;	//SMS4  算法
    public static  int SGD_SM4_CBC			    =	0x00000402;
    public static  int SGD_SM4_MAC			    =	0x00000410;

    public static  int SGD_RSA					=	0x00010000;	//RSA 算法

    public static  int SGD_SM2					=	0x00020100;	//SM2 算法
    public static  int SGD_SM2_1				=	0x00020200;	//SM2 签名算法
    public static  int SGD_SM2_2				=	0x00020400;	//SM2 密钥交换协议
    public static  int SGD_SM2_3				=	0x00020800;	//SM2 加密算法

    public static  int SGD_ECC_NISTP256        = 0x00040100; //ECC NISTP256 曲线


    public static  int SGD_SM3					=	0x00000001;	//哈希算法


    public static  int SGD_SHA1					=	0x00000002;	//哈希算法

    public static  int SGD_SHA256				=	0x00000004;	//哈希算法


    /**
     * 0x00010000 (SGD_RSA) | 0x00000001 (SGD_SM3) = 0x00010001; the SHA1 and SHA256 variants
     * follow the same rule.
     */
    public static  int SGD_SM3_RSA				=	0x00010001;	//基于 SM3 的 RSA 算法 （签名）

    public static  int SGD_SHA1_RSA				=	0x00010002;	//基于 SHA1 的 RSA 算法 (签名)

    public static  int SGD_SHA256_RSA			=	0x00010004;	//基于 SHA256 的 RSA 算法 (签名)


    /**
     * 0x00020200 (SGD_SM2_1) | 0x00000001 (SGD_SM3) = 0x00020201.
     */
    public static  int SGD_SM3_SM2				=	0x00020201;	//基于 SM3 的 SM2 算法 （签名）

    public static  int SGD_AES_CCM              = 4369;

    public static  int SGD_AES192_CCM           = 4625;

    public static  int SGD_AES256_CCM           = 5137;
}

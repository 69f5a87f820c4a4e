package com.ralvalor.pcie.sdf.jni.alg;

/**
 * 算法标识。用于表示SDF接口规范中要求使用的各种算法标识
 */
public class AlgId {

    /**
     * SM1算法ECB加密模式
     */
    public static int SGD_SM1_ECB = 0x00000101;
    /**
     * SM1算法CBC加密模式
     */
    public static int SGD_SM1_CBC = 0x00000102;
    /**
     * SM1算法MAC运算
     */
    public static int SGD_SM1_MAC = 0x00000110;
    /**
     * SM4算法ECB加密模式
     */
    public static int SGD_SM4_ECB = 0x00000401;
    /**
     * SM4算法CBC加密模式
     */
    public static int SGD_SM4_CBC = 0x00000402;
    /**
     * SM4算法MAC运算
     */
    public static int SGD_SM4_MAC = 0x00000410;
    /**
     * RSA算法
     */
    public static int SGD_RSA = 0x00010000;
    /**
     * SM2算法
     */
    public static int SGD_SM2 = 0x00020100;
    /**
     * SM2_1算法
     */
    public static int SGD_SM2_1 = 0x00020200;
    /**
     * SM2_2算法
     */
    public static int SGD_SM2_2 = 0x00020400;
    /**
     * SM2_3算法
     */
    public static int SGD_SM2_3 = 0x00020800;
    /**
     * SM3算法
     */
    public static int SGD_SM3 = 0x00000001;
    /**
     * SHA1算法
     */
    public static int SGD_SHA1 = 0x00000002;
    /**
     * SHA256算法
     */
    public static int SGD_SHA256 = 0x00000004;
    /**
     * 基于SM3算法和RSA算法的签名
     */
    public static int SGD_SM3_RSA = 0x00010001;
    /**
     * 基于SHA1算法和RSA算法的签名
     */
    public static int SGD_SHA1_RSA = 0x00010002;
    /**
     * 基于SHA256算法和RSA算法的签名
     */
    public static int SGD_SHA256_RSA = 0x00010004;
    /**
     * 基于SM3算法和SM2算法的签名
     */
    public static int SGD_SM3_SM2 = 0x00020201;

}

/*
 * Fills a new byte array from one shared SecureRandom; length 0 yields an empty array, and a
 * negative length throws NegativeArraySizeException.
 */
package com.ralvalor.pki.gmssl.core.utils;

import java.security.SecureRandom;

/**
 * 软件随机数
 */
public class GMSSLRandomUtils {

    private static final SecureRandom SECURE_RANDOM = new SecureRandom();

    /**
     * 生成指定长度的随机数
     *
     * @param length 随机数长度（字节）
     */
    public static byte[] generateRandom(int length) {
        byte[] random = new byte[length];
        SECURE_RANDOM.nextBytes(random);
        return random;
    }
}

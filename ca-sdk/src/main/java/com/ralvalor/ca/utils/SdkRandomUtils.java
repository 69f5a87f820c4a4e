/*
 * Supplies the random values CMP messages need: a hex transaction ID taken from a random UUID, and
 * nonce bytes drawn from one shared SecureRandom.
 */
package com.ralvalor.ca.utils;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * 随机数工具
 */
public class SdkRandomUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 32位无连字符的UUID，用作CMP事务ID
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 指定长度的随机字节（CMP nonce）
     */
    public static byte[] genRandom(int length) {
        // A length of zero gives an empty array, and a negative length throws
        // NegativeArraySizeException.
        byte[] random = new byte[length];
        RANDOM.nextBytes(random);
        return random;
    }
}

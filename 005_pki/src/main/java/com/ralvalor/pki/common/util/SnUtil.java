/*
 * Builds certificate serial numbers from a random high half and a database id.
 */
package com.ralvalor.pki.common.util;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.SecureRandom;

/**
 * 证书序列号生成
 */
public class SnUtil {

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 由序列号表自增ID生成16字节正整数序列号：高8字节随机且首字节高半字节非0（十六进制无前导0），低8字节为ID
     */
    public static BigInteger generateNoPaddingZeroSn(Long id) {
        byte[] random = new byte[8];
        RANDOM.nextBytes(random);
        // (b & 0x7F) % 0x70 lies in 0..111, so the first byte lies in 0x10..0x7F. Its high nibble
        // is never zero and the byte is never negative.
        random[0] = (byte) (0x10 + (random[0] & 0x7F) % 0x70);
        return new BigInteger(1, ByteBuffer.allocate(16).put(random).putLong(id).array());
    }
}

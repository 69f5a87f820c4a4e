package com.ralvalor.pki.oer.core;

import java.math.BigInteger;
import java.util.Arrays;

import org.bouncycastle.util.BigIntegers;

/**
 * Static helpers for byte-array joining, padding and trimming.
 */
public class ByteArrayUtils {

    /**
     * Returns first followed by second in a new array; neither input is changed.
     */
    public static byte[] buildUpByte(byte[] first, byte[] second) {
        byte[] data = new byte[first.length + second.length];
        System.arraycopy(first, 0, data, 0, first.length);
        System.arraycopy(second, 0, data, first.length, second.length);
        return data;
    }

    //hashId截取末尾字节
    // data 完整数据
    // len 截取长度 8/10
    public static byte[] subByteHashId(byte[] data, int len) throws Exception {
        byte[] bytes = new byte[len];
        // Takes the last len bytes of data; data shorter than len makes arraycopy throw.
        System.arraycopy(data, data.length - len, bytes, 0, bytes.length);
        return bytes;
    }

    /**
     * byte[]补全 0 以适应32长度
     *
     * @return byte[](32)
     */
    public static byte[] changeByteArrayLength(BigInteger b) {
        // The unsigned form drops the sign byte, so a 256-bit value becomes 32 bytes, not 33.
        byte[] bb = BigIntegers.asUnsignedByteArray(b);
        return changeByteArrayLength(bb, 32);
    }

    public static byte[] changeByteArrayLength(byte[] bb, int len) {
        // Returns the same array instance when the length already matches, not a copy.
        if (bb.length == len) {
            return bb;
        }
        if (bb.length < len) {
            return ByteArrayUtils.fillByteArrayWithZeroInHead(bb, len);
        } else {
            // Longer input keeps its last len bytes; leading bytes are dropped even when they are
            // not zero.
            return ByteArrayUtils.filterByteArrayZeroInHead(bb, len);
        }
    }

    public static byte[] fillByteArrayWithZeroInHead(byte[] ss, int len) {
        byte[] bs = new byte[len];
        Arrays.fill(bs, (byte) 0);
        // Data is right-aligned behind leading zeros.
        System.arraycopy(ss, 0, bs, len - ss.length, ss.length);
        return bs;
    }

    public static byte[] filterByteArrayZeroInHead(byte[] ss, int len) {
        if (ss.length < len) {
            return ss;
        }
        byte[] bs = new byte[len];
        // Keeps the last len bytes; shorter input is returned unchanged.
        System.arraycopy(ss, ss.length - len, bs, 0, len);
        return bs;
    }
}

/*
 * Converts byte arrays between Base64, hex and raw form, logs them, and resizes big-endian values
 * between the 64-byte device layout and 32-byte SM2 values. The head-side resizers and
 * transformByteArrayTo32InHead all go through changeByteArrayLength, which keeps the low-order
 * tail and pads or trims at the front. The foot-side variants keep the front and pad or cut the
 * end with Arrays.copyOf. Every method is static and keeps no state beyond its constants.
 */
package com.ralvalor.pki.gmssl.core.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Arrays;

import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 字节数组工具：编码转换、日志输出和设备结构的定长转换
 *
 * 设备结构（ECCref）中坐标和私钥为 64 字节，值在尾部、头部补零；
 * 软件格式为 32 字节无符号大端值。
 */
public class GMSSLByteArrayUtils {

    /**
     * 设备结构中 ECC 坐标的长度
     */
    private static final int ECC_REF_LENGTH = 64;

    /**
     * SM2 坐标和私钥的长度
     */
    private static final int SM2_LENGTH = 32;

    /**
     * Chunk size for copy; it changes only how many read calls are made.
     */
    private static final int BUFFER_SIZE = 4096;

    public static String base64Encode(byte[] data) {
        return Base64.toBase64String(data);
    }

    public static byte[] base64Decode(String data) {
        return Base64.decode(data);
    }

    public static String hexEncode(byte[] data) {
        return Hex.toHexString(data);
    }

    /**
     * 空白字符被忽略，如 "09F9DF31 1E5421A1"
     */
    public static byte[] hexDecode(String data) {
        return Hex.decode(data);
    }

    public static void printHexBinary(Logger logger, String message, byte[] data) {
        printHexBinary(logger, message, data, false);
    }

    /**
     * isError 为 true 时以 error 级别输出（出错时记录输入），否则为 debug 级别；logger 为 null 时用本类的日志
     */
    public static void printHexBinary(Logger logger, String message, byte[] data, boolean isError) {
        // A null logger falls back to this class's own logger.
        if (logger == null) {
            logger = LoggerFactory.getLogger(GMSSLByteArrayUtils.class);
        }
        // The text is "length : hex", so three bytes log as "<message> >> hex len 3 : 0a0b0c";
        // null data logs "null" with no length.
        String text = data == null ? "null" : data.length + " : " + Hex.toHexString(data);
        if (isError) {
            logger.error("{} >> hex len {}", message, text);
        } else {
            logger.debug("{} >> hex len {}", message, text);
        }
    }

    public static void printBase64Binary(Logger logger, String message, byte[] data) {
        // Always logs at info level.
        logger.info("{} >> base64 : {}", message, data == null ? "null" : Base64.toBase64String(data));
    }

    /**
     * 头部补零到 64 字节（设备结构格式）
     */
    public static byte[] fillByteArrayWithZeroInHead(byte[] data) {
        return fillByteArrayWithZeroInHead(data, ECC_REF_LENGTH);
    }

    /**
     * 头部补零到 length 字节，超出部分从头部截去
     */
    public static byte[] fillByteArrayWithZeroInHead(byte[] data, int length) {
        return changeByteArrayLength(data, length);
    }

    /**
     * 尾部补零到 64 字节（值在头部的设备结构格式）
     */
    public static byte[] fillByteArrayWithZeroInFoot(byte[] data) {
        // Math.max leaves arrays longer than 64 bytes unchanged; a 32-byte value comes back
        // followed by 32 zero bytes.
        return Arrays.copyOf(data, Math.max(data.length, ECC_REF_LENGTH));
    }

    /**
     * 去掉头部的补零，取尾部 32 字节
     */
    public static byte[] filterByteArrayZeroInHead(byte[] data) {
        return filterByteArrayZeroInHead(data, SM2_LENGTH);
    }

    /**
     * 取尾部 length 字节，不足时头部补零
     */
    public static byte[] filterByteArrayZeroInHead(byte[] data, int length) {
        return changeByteArrayLength(data, length);
    }

    /**
     * 去掉尾部的补零，取头部 length 字节
     */
    public static byte[] filterByteArrayZeroInFoot(byte[] data, int length) {
        // copyOf both cuts and pads: a 64-byte array with length 32 keeps bytes 0–31, and a
        // shorter array is zero-filled at the end.
        return Arrays.copyOf(data, length);
    }

    /**
     * 把大端数值转换为 length 字节：较长时截去头部（如 BigInteger 的符号字节），较短时头部补零
     */
    public static byte[] changeByteArrayLength(byte[] data, int length) {
        byte[] out = new byte[length];
        // Example: a 33-byte BigInteger encoding with a leading 0x00 sign byte and length 32
        // copies bytes 1–32; a 31-byte value lands at offset 1, leaving out[0] zero. Any non-zero
        // high bytes beyond length are dropped as well.
        if (data.length >= length) {
            System.arraycopy(data, data.length - length, out, 0, length);
        } else {
            System.arraycopy(data, 0, out, length - data.length, data.length);
        }
        return out;
    }

    /**
     * 转换为 32 字节，见 changeByteArrayLength
     */
    public static byte[] transformByteArrayTo32InHead(byte[] data) {
        return changeByteArrayLength(data, SM2_LENGTH);
    }

    public static byte[] asUnsignedByteArray32(BigInteger value) {
        // Left-pads to 32 bytes and throws IllegalArgumentException when the value needs more.
        return BigIntegers.asUnsignedByteArray(SM2_LENGTH, value);
    }

    public static boolean isEqual(byte[] a, byte[] b) {
        // True for two nulls, false when only one is null.
        return Arrays.equals(a, b);
    }

    /**
     * 复制输入流到输出流，返回复制的字节数
     */
    public static long copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        long count = 0;
        int n;
        // read returns -1 only at end of stream. Neither stream is closed here, so the caller
        // keeps ownership of both.
        while ((n = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, n);
            count += n;
        }
        return count;
    }
}

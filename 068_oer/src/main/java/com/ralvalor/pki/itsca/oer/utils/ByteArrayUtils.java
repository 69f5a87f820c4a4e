/*
 * Static helpers for byte arrays used around OER encoding: concatenation, hex and Base64
 * conversion, fixed-width padding or trimming of big-endian values, hash ids cut from the tail of
 * a digest, and debug printing. The padding helpers work as a set: changeByteArrayLength picks
 * between the head-fill and head-trim methods, so any input comes out at exactly the requested
 * width. Printing to standard output is gated by the shared mutable field printTag. The
 * Logger-based printers log at debug level to the given logger, or to the class logger when none
 * is passed.
 */
package com.ralvalor.pki.itsca.oer.utils;

import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM3DigestUtils;

import java.math.BigInteger;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ByteArrayUtils {
    private static Logger logger = LoggerFactory.getLogger(X509Utils.class.getName());

    /**
     * Returns a new array holding first followed by second; for example, 32 and 32 bytes give 64,
     * and two empty inputs give an empty array.
     */
    public static byte[] buildUpByte(byte[] first, byte[] second) {
        byte[] data = new byte[first.length + second.length];
        System.arraycopy(first, 0, data, 0, first.length);
        System.arraycopy(second, 0, data, first.length, second.length);
        return data;
    }

    //PublicKey 转换String类型 -- 横纵坐标拼接
    public static String splitPublicKey(PublicKey publicKey) {
        ECPublicKey ecPublicKey = (ECPublicKey) publicKey;

        // Unsigned conversion drops any leading sign byte, so x and y come out shorter than 32
        // bytes when their top bytes are zero.
        byte[] x = BigIntegers.asUnsignedByteArray(ecPublicKey.getW().getAffineX());
        byte[] y = BigIntegers.asUnsignedByteArray(ecPublicKey.getW().getAffineY());

        // Each coordinate is left-padded with '0' to 64 hex chars, so a 31-byte x (62 chars) gains
        // two zeros. A value already 64 chars or longer is left as is, so for 256-bit coordinates
        // the result is x then y, 64 chars each.
        String xHex = Hex.toHexString(x);
        int xLength = xHex.length();
        if (xHex.length() < 64) {
            for (int i = xLength; i < 64; i++) {
                xHex = "0" + xHex;
            }
        }

        String yHex = Hex.toHexString(y);
        int yLength = yHex.length();
        if (yHex.length() < 64) {
            for (int i = yLength; i < 64; i++) {
                yHex = "0" + yHex;
            }
        }

        return xHex + yHex;
    }

    //公钥映射
    // data 待映射数据
    // len 映射后长度 8/10
    public static byte[] getHashId(byte[] data, int len) throws Exception {
        // Keeps the last len bytes of the digest; with len 8 and a 32-byte digest, bytes 24 to 31
        // are returned. len must not exceed the digest length, or arraycopy throws.
        byte[] hash = GMSSLSM3DigestUtils.digestByYunhsm(data);
        byte[] bytes = new byte[len];
        System.arraycopy(hash, hash.length - len, bytes, 0, bytes.length);
        return bytes;
    }

    //hashId截取末尾字节
    // data 完整数据
    // len 截取长度 8/10
    public static byte[] subByteHashId(byte[] data, int len) throws Exception {
        // Same tail cut as getHashId, but on data that is already hashed; data shorter than len
        // makes arraycopy throw.
        byte[] bytes = new byte[len];
        System.arraycopy(data, data.length - len, bytes, 0, bytes.length);
        return bytes;
    }

    //公钥映射8位 byte[]
    public static byte[] getHashId8(byte[] data) throws Exception {
        return getHashId(data, 8);
    }

    //公钥映射10位 byte[]
    public static byte[] getHashId10(byte[] data) throws Exception {
        return getHashId(data, 10);
    }

    public static byte[] hexDecode(String hexData) {
        return Hex.decode(hexData);
    }

    public static String hexEncode(byte[] data) {
        return Hex.toHexString(data);
    }

    public static String hexEncodeSubString(byte[] data) {
        List<String> list = new ArrayList<String>();
        String hexString = Hex.toHexString(data);
        // Splits the hex string into groups of 8 chars (4 bytes) joined by spaces. (length + 7) /
        // 8 rounds up, so 5 bytes give one full group and a 2-char last group. Empty input gives
        // an empty string.
        for (int i = 0; i < ((hexString.length() + 7) / 8); i++) {
            int start = i * 8;
            int end = start + 8;
            // Clamps the last group's end to the string length so substring never runs past it.
            if (end > ((hexString.length()) - 1)) {
                end = hexString.length();
            }
            String substring = hexString.substring(start, end);
            list.add(substring);
        }

        return String.join(" ",list);
    }

    public static String hexEncode(BigInteger data) {
        // Always renders 32 bytes, so the result is 64 hex chars with leading zeros kept.
        return hexEncode(asUnsignedByteArray32(data));
    }

    /**
     * Debug switch for the tab-indented printer: -1 turns printing off, otherwise only calls with
     * tab up to this value print. With printTag 2, depths 0 to 2 print and depth 3 is skipped.
     */
    public static int printTag = -1;
    public static void printHexBinary(int tab,String message, byte[] data) {
        if(printTag == -1){
            return;
        }
        if(tab > printTag){
            return;
        }

        // Each nesting level adds a "|  " prefix, so depth 2 starts with two of them.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tab; i++) {
            sb.append("|  ");
        }

        if(data != null){
            sb.append(": ");
            sb.append(message);
            sb.append(" [length=");
            sb.append(data.length);
            sb.append("] 0x "); // Hex格式标识
            sb.append(ByteArrayUtils.hexEncodeSubString(data));

            System.out.println(sb.toString());
        }else{
            // With null data only the indented message is printed, without the ": " marker, length
            // or hex.
            sb.append(message);
            System.out.println(sb.toString());
        }

    }

    /**
     * Uses the given logger when non-null, else the class logger; data must be non-null because
     * its length is read.
     */
    public static void printHexBinary(Logger log, String message, byte[] data) {
        if (log != null) {
            log.debug(message + " >> Hex len : " + data.length + " data : " + hexEncode(data));
        } else {
            logger.debug(message + " >> Hex len : " + data.length + " data : " + hexEncode(data));
        }
    }

    public static boolean compareHexBinary(Logger log, String message, String hexData, byte[] data) {
        // Compares the decoded hexData with data by content; the result is logged together with
        // data's hex form and then returned.
        boolean equals = Arrays.equals(hexDecode(hexData), data);
        String s = hexEncode(data);
        if (log != null) {
            log.debug("compareHexBinary >> " + equals + " len : " + data.length + " " + message + " Hex data : " + s);
        } else {
            logger.debug("compareHexBinary >> " + equals + " len : " + data.length + " " + message + " Hex data : " + s);
        }

        return equals;
    }


    public static byte[] base64Decode(String base64Data) {
        return Base64.decode(base64Data);
    }

    public static String base64Encode(byte[] data) {
        return Base64.toBase64String(data);
    }

    /**
     * Same pattern as the hex printer, but data is shown as Base64.
     */
    public static void printBase64Binary(Logger log, String message, byte[] data) {
        if (log != null) {

            log.debug(message + " >> Base64 len : " + data.length + " data : " + base64Encode(data));
        } else {
            logger.debug(message + " >> Base64 len : " + data.length + " data : " + base64Encode(data));
        }
    }

    // ASCII码字符串转16进制
    public static String asciiToHex(String asciiValue) {
        char[] chars = asciiValue.toCharArray();
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
            // Each char becomes its hex value with no zero padding, so 'A' gives "41" while a char
            // below 0x10 gives a single digit.
            hex.append(Integer.toHexString((int) chars[i]));
        }
        return hex.toString();
    }

    // 16进制串转ASCII码String
    public static String hexToASCII(String hexValue) {
        StringBuilder output = new StringBuilder("");
        // Reads two hex digits per output char, so hexValue must have even length; "4142" gives
        // "AB".
        for (int i = 0; i < hexValue.length(); i += 2) {
            String str = hexValue.substring(i, i + 2);
            output.append((char) Integer.parseInt(str, 16));
        }
        return output.toString();
    }

    /**
     * byte[]补全 0 以适应32长度
     *
     * @return byte[](32)
     */
    public static byte[] changeByteArrayLength(BigInteger b) {
        // Strips any sign byte before the width is fixed at 32 bytes.
        byte[] bb = BigIntegers.asUnsignedByteArray(b);
        return changeByteArrayLength(bb);
    }

    public static byte[] changeByteArrayLength(byte[] b) {
        return changeByteArrayLength(b, 32);
    }

    /**
     * Returns the same array when the width already matches. Shorter input is zero-filled at the
     * head and longer input keeps its last len bytes, so the result is always len bytes.
     */
    public static byte[] changeByteArrayLength(byte[] bb, int len) {
        if (bb.length == len) {
            return bb;
        }
        if (bb.length < len) {
            return ByteArrayUtils.fillByteArrayWithZeroInHead(bb, len);
        } else {
            return ByteArrayUtils.filterByteArrayZeroInHead(bb, len);
        }
    }

    /**
     * 在数组末尾填充0至64(512bit)长度
     *
     * @return byte[](64)
     */
    public static byte[] fillByteArrayWithZeroInFoot(byte[] ss) {
        return ByteArrayUtils.fillByteArrayWithZeroInFoot(ss, 64);
    }

    public static byte[] fillByteArrayWithZeroInFoot(byte[] ss, int len) {
        byte[] bs = new byte[len];
        Arrays.fill(bs, (byte) 0);
        // Copies ss to the start of a new len-byte array, leaving trailing zeros; ss longer than
        // len makes arraycopy throw.
        System.arraycopy(ss, 0, bs, 0, ss.length);
        return bs;
    }

    /**
     * 删除数组末尾超过32(256bit)的byte
     *
     * @return byte[](32)
     */
    public static byte[] filterByteArrayZeroInFoot(byte[] ss) {
        return filterByteArrayZeroInFoot(ss, 32);
    }

    public static byte[] filterByteArrayZeroInFoot(byte[] ss, int len) {
        // Input shorter than len is returned unchanged, not padded; otherwise the first len bytes
        // are kept.
        if (ss.length < len) {
            return ss;
        }
        byte[] bs = new byte[len];
        System.arraycopy(ss, 0, bs, 0, len);
        return bs;
    }


    /**
     * 在数组头部填充0至32(256bit)长度
     *
     * @return byte[](32)
     */
    public static byte[] fillByteArrayWithZeroInHead(byte[] ss) {
        return fillByteArrayWithZeroInHead(ss, 32);
    }

    public static byte[] fillByteArrayWithZeroInHead(byte[] ss, int len) {
        byte[] bs = new byte[len];
        Arrays.fill(bs, (byte) 0);
        // Right-aligns ss so leading zeros fill the gap; for example, 30 bytes into 32 gives two
        // zero bytes first. ss must not be longer than len.
        System.arraycopy(ss, 0, bs, len - ss.length, ss.length);
        return bs;
    }

    /**
     * 删除数组头部超过32(256bit)的byte
     *
     * @return byte[](32)
     */
    public static byte[] filterByteArrayZeroInHead(byte[] ss) {
        return filterByteArrayZeroInHead(ss, 32);
    }

    public static byte[] filterByteArrayZeroInHead(byte[] ss, int len) {
        // Input shorter than len is returned unchanged; otherwise the last len bytes are kept and
        // the extra leading bytes are dropped.
        if (ss.length < len) {
            return ss;
        }
        byte[] bs = new byte[len];
        System.arraycopy(ss, ss.length - len, bs, 0, len);
        return bs;
    }


    /**
     * 将BigInteger 转为 byte[](32)
     */
    public static byte[] asUnsignedByteArray32(BigInteger value) {
        // BouncyCastle writes the unsigned value as exactly 32 big-endian bytes, zero-padded at
        // the front.
        return BigIntegers.asUnsignedByteArray(32, value);
    }


}

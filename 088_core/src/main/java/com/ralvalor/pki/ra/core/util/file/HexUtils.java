package com.ralvalor.pki.ra.core.util.file;

/**
 * 十六进制转换工具
 */
public class HexUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * 字节数组转小写十六进制字符串
     */
    public static String bytesToHexFun1(byte[] bytes) {
        char[] buf = new char[bytes.length * 2];
        int i = 0;
        for (byte b : bytes) {
            buf[i++] = HEX[(b >> 4) & 0x0f];
            buf[i++] = HEX[b & 0x0f];
        }
        return new String(buf);
    }

    /**
     * 字节数组转大写十六进制字符串（证书指纹）
     */
    public static String bytesToHexString(byte[] bytes) {
        return bytesToHexFun1(bytes).toUpperCase();
    }
}

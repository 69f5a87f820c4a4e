/*
 * Turns byte arrays into hex text using Bouncy Castle. The upper-case form is the lower-case
 * result upper-cased, so the two forms always differ only in letter case, e.g. bytes 0x0A 0xFF
 * give "0aff" and "0AFF".
 */
package com.ralvalor.pki.ra.core.util.file;

import org.bouncycastle.util.encoders.Hex;

/**
 * 十六进制转换工具
 */
public class HexUtils {

    /**
     * 字节数组转小写十六进制字符串
     */
    public static String bytesToHexFun1(byte[] bytes) {
        return Hex.toHexString(bytes);
    }

    /**
     * 字节数组转大写十六进制字符串（证书指纹）
     */
    public static String bytesToHexString(byte[] bytes) {
        return bytesToHexFun1(bytes).toUpperCase();
    }
}

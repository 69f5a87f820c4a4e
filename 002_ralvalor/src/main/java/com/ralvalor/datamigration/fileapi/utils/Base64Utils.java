/*
 * Static wrappers over BouncyCastle Base64 encoding and decoding for bytes and strings.
 */
package com.ralvalor.datamigration.fileapi.utils;

import org.bouncycastle.util.encoders.Base64;

public class Base64Utils {

    public static String encode(byte[] inData) {
        return Base64.toBase64String(inData);
    }

    /**
     * String conversions in both directions use the platform default charset.
     */
    public static String encode(String inData) {
        return Base64.toBase64String(inData.getBytes());
    }

    public static byte[] decode(String sign) {
        return Base64.decode(sign);
    }

    public static String decode2String(String sign) {
        return new String(Base64.decode(sign));
    }

    public static byte[] decode(byte[] sign) {
        return Base64.decode(sign);
    }
}

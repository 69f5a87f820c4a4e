/*
 * Converts between bytes, UTF-8 strings, unsigned big integers and Base64 text by delegating to
 * Base64Codec. Strings are turned into UTF-8 bytes before encoding, and decoded bytes are
 * reinterpreted by the other helpers.
 */
package com.ralvalor.pki.oas.common.jwt.base64;

import java.math.BigInteger;
import java.nio.charset.Charset;

public class Base64URL {


    public static String encode(final byte[] bytes) {
        return new String(Base64Codec.encodeToString(bytes,true));
    }

    public static String encode(final String str) {
        return encode(str.getBytes(Charset.forName("UTF-8")));

    }

    public static byte[] decode(String str) {
        return Base64Codec.decode(str);
    }


    public static BigInteger decodeToBigInteger(final String base64) {
        // Signum 1 reads the decoded bytes as a non-negative magnitude, so a single leading byte
        // 0xFF gives 255 rather than -1.
        return new BigInteger(1,decode(base64));
    }

    public static String decodeToString(final String base64) {
         return new String(decode(base64),Charset.forName("UTF-8"));
    }
}

package com.ralvalor.pki.oas.common.jwt.base64;

import java.util.Base64;

public class Base64Codec {

    /**
     * urlSafe 为 true 时使用 URL 安全字母表且不补 '='，否则为标准 Base64
     */
    public static String encodeToString(final byte[] bytes, final boolean urlSafe) {
        if (urlSafe) {
            return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        }
        return Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * 标准与 URL 安全两种字母表均可解码，'=' 可有可无
     */
    public static byte[] decode(final String str) {
        return Base64.getUrlDecoder().decode(str.replace('+', '-').replace('/', '_'));
    }
}

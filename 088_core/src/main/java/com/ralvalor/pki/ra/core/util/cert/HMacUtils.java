/*
 * Computes an HMAC-SHA256 tag of the data under a shared key with the default JCA provider, and
 * returns it as hex through HexUtils.
 */
package com.ralvalor.pki.ra.core.util.cert;

import com.ralvalor.pki.ra.core.util.file.HexUtils;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC 工具
 */
public class HMacUtils {

    private static final String HMAC_SHA256 = "HmacSHA256";

    /**
     * HmacSHA256，结果为小写十六进制字符串
     *
     * @param data 原文
     * @param key  共享密钥
     */
    public static String hmacSha256(byte[] data, byte[] key) throws Exception {
        Mac mac = Mac.getInstance(HMAC_SHA256);
        // SecretKeySpec rejects a null or empty key with IllegalArgumentException, so such a key
        // fails before any MAC is computed.
        mac.init(new SecretKeySpec(key, HMAC_SHA256));
        return HexUtils.bytesToHexFun1(mac.doFinal(data));
    }
}

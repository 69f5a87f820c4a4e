/*
 * Builds the Base64 text that RA open-API requests are signed over. It joins the serial number,
 * the time and either the URI or the raw body, all as bytes.
 */
package com.ralvalor.pki.ca.openapi.api.aop;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.bouncycastle.util.encoders.Base64;

/**
 * RA开放接口请求的签名原文（Base64）：GET为 sn+time+uri（不含查询串），POST为 sn+time 后接请求体，均为UTF-8字节
 */
public class OpenApiReqSignDataUtil {

    private OpenApiReqSignDataUtil() {
    }

    public static String buildGetReqSignData(String sn, String time, String uri) {
        return Base64.toBase64String((sn + time + uri).getBytes(StandardCharsets.UTF_8));
    }

    public static String buildPostReqSignData(String sn, String time, byte[] body) {
        byte[] head = (sn + time).getBytes(StandardCharsets.UTF_8);
        // The body is appended as raw bytes, not decoded as text. With sn "1", time "2" and body
        // {0x41}, the signed bytes are "12A".
        byte[] data = Arrays.copyOf(head, head.length + body.length);
        System.arraycopy(body, 0, data, head.length, body.length);
        return Base64.toBase64String(data);
    }
}

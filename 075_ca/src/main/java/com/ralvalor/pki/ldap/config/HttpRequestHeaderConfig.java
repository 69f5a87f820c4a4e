/*
 * Builds the HTTP headers for requests to the LDAP/OCSP service; each call returns a new mutable
 * map holding only the binary Content-Type entry.
 */
package com.ralvalor.pki.ldap.config;

import java.util.HashMap;
import java.util.Map;

/**
 * 发往LDAP/OCSP服务的请求头
 */
public class HttpRequestHeaderConfig {

    /**
     * Private constructor, so the class is used only through its static method.
     */
    private HttpRequestHeaderConfig() {
    }

    /**
     * 请求体是DER编码的PkixIssue结构体，以二进制类型发送；不设置时默认为表单类型，服务端会按表单参数解析请求体
     */
    public static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/octet-stream");
        return headers;
    }
}

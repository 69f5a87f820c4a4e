/*
 * Holds one request with its method fixed to a GMHttpsMethod value; the test's server handler
 * reads its body.
 */
package com.ralvalor.pki.gmssl.https;

import java.util.Map;

/**
 * https 请求：请求头、uri、请求方式及请求体
 */
public class GMHttpsRequest {

    private Map<String, String> headers;
    private String uri;
    private GMHttpsMethod method;
    private byte[] body;

    public GMHttpsRequest(Map<String, String> headers, String uri, GMHttpsMethod method, byte[] body) {
        this.headers = headers;
        this.uri = uri;
        this.method = method;
        this.body = body;
    }

    /**
     * @param method HTTP 方法名，须为 GMHttpsMethod 的名称
     */
    public GMHttpsRequest(Map<String, String> headers, String uri, String method, byte[] body) {
        // Enum.valueOf matches names exactly, so "post" throws IllegalArgumentException and null
        // throws NullPointerException.
        this(headers, uri, GMHttpsMethod.valueOf(method), body);
    }

    public String getUri() {
        return uri;
    }

    public GMHttpsMethod getMethod() {
        return method;
    }

    public byte[] getBody() {
        return body;
    }

    @Override
    public String toString() {
        // Reports only the body's length (0 for a null body), so logging a request never prints
        // its bytes.
        return "GMHttpsRequest{headers=" + headers + ", uri=" + uri + ", method=" + method
                + ", body length=" + (body == null ? 0 : body.length) + "}";
    }
}

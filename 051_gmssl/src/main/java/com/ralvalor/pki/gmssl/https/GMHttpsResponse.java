/*
 * Pairs a status code with a body that may be null, as the test's 405 reply shows.
 */
package com.ralvalor.pki.gmssl.https;

/**
 * https 响应：状态码及响应体
 */
public class GMHttpsResponse {

    private int code;
    private byte[] body;

    public GMHttpsResponse(int code, byte[] body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public byte[] getBody() {
        return body;
    }
}

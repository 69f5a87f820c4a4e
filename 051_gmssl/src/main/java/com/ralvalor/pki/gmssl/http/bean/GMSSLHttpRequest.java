/*
 * Carries the parts of one outgoing request as plain mutable fields; every field stays null until
 * its setter is called.
 */
package com.ralvalor.pki.gmssl.http.bean;

import java.util.Map;

/**
 * 请求：地址、请求头、URL 参数及请求体
 */
public class GMSSLHttpRequest {

    private String url;

    private Map<String, String> headers;

    private Map<String, String> params;

    private byte[] body;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public byte[] getBody() {
        return body;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show up in the request.
     */
    public void setBody(byte[] body) {
        this.body = body;
    }
}

/*
 * Collects the result of one exchange: the status line, headers as a map from name to a list of
 * values, and the body. The body is held either as whole bytes or, in stream mode, as the unread
 * input stream. All fields stay null or 0 until set.
 */
package com.ralvalor.pki.gmssl.http.bean;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * 响应：状态码、状态消息、响应头，以及响应体（流模式下为未读取的输入流）
 */
public class GMSSLHttpResponse {

    private int statusCode;

    private String statusMessage;

    private Map<String, List<String>> headers;

    private byte[] body;

    /**
     * Handed over unread; this class has no code that reads or closes it.
     */
    private InputStream inputStream;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }
}

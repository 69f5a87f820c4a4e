/*
 * Holds the connection settings that all client configurations share, and the HTTPS configuration
 * extends it. Values are plain fields with no checks, so any int, negatives included, is stored as
 * given.
 */
package com.ralvalor.pki.gmssl.http.bean;

/**
 * HTTP 客户端配置：超时（毫秒，0 为不设置）、输入输出、响应是否以流返回
 */
public class GMSSLHttpClientConfig {

    private int connectTimeout;

    private int readTimeout;

    /**
     * Input starts enabled, while output and stream mode stay disabled until their setters are
     * called.
     */
    private boolean doinput = true;

    private boolean dooutput;

    private boolean responseUseStream;

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public boolean isDoinput() {
        return doinput;
    }

    public boolean isDooutput() {
        return dooutput;
    }

    public boolean isResponseUseStream() {
        return responseUseStream;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setDoinput(boolean doinput) {
        this.doinput = doinput;
    }

    public void setDooutput(boolean dooutput) {
        this.dooutput = dooutput;
    }

    public void setResponseUseStream(boolean responseUseStream) {
        this.responseUseStream = responseUseStream;
    }
}

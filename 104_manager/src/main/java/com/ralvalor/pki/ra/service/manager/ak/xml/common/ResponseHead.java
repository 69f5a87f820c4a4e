/*
 * Response head strings for the AK interface. It has the same version, method and transaction code
 * as RequestHead, plus errorCode and errorMessage to report a failure. All five are plain strings
 * with no checks. Filling them, and copying the request values, is left to the code that builds
 * the response.
 */
package com.ralvalor.pki.ra.service.manager.ak.xml.common;

/**
 * AK接口响应报文头
 */
public class ResponseHead {

    /**
     * 接口版本
     */
    private String version;

    /**
     * 接口方法
     */
    private String method;

    /**
     * 交易流水号
     */
    private String transactionCode;

    /**
     * 错误码
     */
    private String errorCode;

    /**
     * 错误描述
     */
    private String errorMessage;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getTransactionCode() {
        return transactionCode;
    }

    public void setTransactionCode(String transactionCode) {
        this.transactionCode = transactionCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}

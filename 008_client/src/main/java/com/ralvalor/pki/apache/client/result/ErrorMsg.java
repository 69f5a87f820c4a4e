/*
 * Mutable error code and message from an RA answer. The code is a boxed Integer, so it may be
 * null, and toString renders both fields, e.g. ErrorMsg{errorCode=1, errorMsg='x'}.
 */
package com.ralvalor.pki.apache.client.result;

/**
 * RA 接口返回的错误信息：错误码与错误描述
 */
public class ErrorMsg {

    private Integer errorCode;

    private String errorMsg;

    public ErrorMsg() {
    }

    public ErrorMsg(Integer errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    @Override
    public String toString() {
        return "ErrorMsg{errorCode=" + errorCode + ", errorMsg='" + errorMsg + "'}";
    }
}

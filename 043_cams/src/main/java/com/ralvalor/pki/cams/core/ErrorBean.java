/*
 * Holds one error as an integer code and a message. Both fields can be changed through setters,
 * the no-argument constructor leaves the code 0 and the message null, and toString prints both
 * values.
 */
package com.ralvalor.pki.cams.core;

/**
 * 错误信息：错误码及错误描述
 */
public class ErrorBean {

    private int errorCode;

    private String errorMsg;

    public ErrorBean() {
    }

    public ErrorBean(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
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
        return "ErrorBean{errorCode=" + errorCode + ", errorMsg='" + errorMsg + "'}";
    }
}

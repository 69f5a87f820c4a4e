/*
 * Pairs a numeric error code with its message. The code is a primitive int, so a fresh instance
 * reports 0 with a null message.
 */
package com.ralvalor.pki.ra.service.manager.certapply.bean;
/**
 * 错误信息：错误码和错误描述
 */
public class ErrorMsg {

    private int errorCode;

    private String errorMsg;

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
}

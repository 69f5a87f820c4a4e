package com.ralvalor.pki.backup.common;

import java.io.Serializable;

/**
 * 错误信息：错误码与错误描述
 */
public class ErrorBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int errCode;

    private String errMsg;

    public ErrorBean() {
    }

    public ErrorBean(int errCode, String errMsg) {
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    @Override
    public String toString() {
        return "ErrorBean{errCode=" + errCode + ", errMsg='" + errMsg + "'}";
    }
}

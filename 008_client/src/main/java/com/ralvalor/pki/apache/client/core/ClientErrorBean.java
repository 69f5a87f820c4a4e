/*
 * Mutable holder for a peer's error code and message, built either in one step or empty and then
 * filled through the setters.
 */
package com.ralvalor.pki.apache.client.core;

/**
 * 对端接口返回的错误信息：错误码与错误描述
 */
public class ClientErrorBean {

    private int errCode;

    private String errMsg;

    public ClientErrorBean() {
    }

    public ClientErrorBean(int errCode, String errMsg) {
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
}

/*
 * Pairs an error message with an integer code; it can only be built through the two-argument
 * constructor.
 */
package com.ralvalor.pki.ca.securitymanager.service.vo;

import java.io.Serializable;

/**
 * 许可校验失败信息
 */
public class LicenseErrorVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String errMsg; // 错误描述
    private int errCode; // 错误码

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    /**
     * The message comes first and the code second, the reverse of how the error fields are often
     * listed.
     */
    public LicenseErrorVO(String errMsg, int errCode) {
        this.errMsg = errMsg;
        this.errCode = errCode;
    }

}

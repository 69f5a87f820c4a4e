/*
 * Request body sent to the CA when certificate issuance fails. errorCode must be non-null once the
 * bean is validated; errorMsg may be null.
 */
package com.ralvalor.pki.ra.web.manager.certapply.bean;

import javax.validation.constraints.NotNull;

/**
 * 证书签发失败时向CA发送的错误消息：错误码和错误描述
 */
public class ErrorMsgReq {

    /**
     * 错误码
     */
    @NotNull
    private Integer errorCode;

    /**
     * 错误描述
     */
    private String errorMsg;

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
}

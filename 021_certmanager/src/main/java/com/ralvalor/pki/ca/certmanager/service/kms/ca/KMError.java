/*
 * Plain holder for the error code and message of a rejected request. toString gives a compact form
 * for logs.
 */
package com.ralvalor.pki.ca.certmanager.service.kms.ca;

/**
 * 密钥管理系统HTTP接口拒绝请求时（400）返回的错误信息
 */
public class KMError {

    /** 错误码 */
    private Integer code;
    /** 错误描述 */
    private String message;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // For example, code 1 and message "x" give KMError{code=1, message='x'}. Null fields print
        // as null.
        return "KMError{code=" + code + ", message='" + message + "'}";
    }
}

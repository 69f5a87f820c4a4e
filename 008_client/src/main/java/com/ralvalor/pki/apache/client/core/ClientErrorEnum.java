/*
 * Client-side error messages; only a server-internal failure is defined, with its text.
 */
package com.ralvalor.pki.apache.client.core;

/**
 * 客户端错误信息
 */
public enum ClientErrorEnum {

    SERVER_INTERNAL_EXCEPTION("服务器内部异常");

    public final String errMsg;

    ClientErrorEnum(String errMsg) {
        this.errMsg = errMsg;
    }
}

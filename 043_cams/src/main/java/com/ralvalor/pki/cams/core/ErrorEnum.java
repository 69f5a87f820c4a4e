/*
 * Fixed local errors: -1 means the server response could not be parsed and -2 means the request
 * failed, each paired with its message.
 */
package com.ralvalor.pki.cams.core;

/**
 * SDK本地错误
 */
public enum ErrorEnum {

    SERVER_INNER_EXCEPTION(-1, "服务端响应无法解析"),
    CLIENT_REQUEST_EXCEPTION(-2, "请求服务端失败");

    public final int code;

    public final String errMsg;

    ErrorEnum(int code, String errMsg) {
        this.code = code;
        this.errMsg = errMsg;
    }
}

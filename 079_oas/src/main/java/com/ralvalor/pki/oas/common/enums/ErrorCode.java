/*
 * Maps each error case to the snake_case string sent in a reply's error field. Clients and tests
 * compare these exact strings.
 */
package com.ralvalor.pki.oas.common.enums;

/**
 * 错误码，返回给客户端的 error 取值
 */
public enum ErrorCode {

    /**
     * 注册信息不合法
     */
    INVALID_CLIENT_METADATA("invalid_client_metadata"),

    /**
     * 客户端已注册
     */
    CLIENT_IS_REGISTERED("client_is_registered"),

    /**
     * 客户端不存在或身份验证失败
     */
    INVALID_CLIENT("invalid_client"),

    UNSUPPORTED_GRANT_TYPE("unsupported_grant_type"),

    INVALID_SCOPE("invalid_scope"),

    /**
     * 缺少必须的参数
     */
    INVALID_REQUEST("invalid_request"),

    /**
     * The constant name differs from its string: SERVER_INTERNAL_EXCEPTION is sent as
     * "server_error".
     */
    SERVER_INTERNAL_EXCEPTION("server_error");

    public String code;

    ErrorCode(final String code) {
        this.code = code;
    }
}

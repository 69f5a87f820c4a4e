/*
 * Lists the SDK's own failure codes, each paired with a message key; CmpApi turns an entry into a
 * failed result using code and msg.
 */
package com.ralvalor.ca.constant;

/**
 * SDK内部错误码：300xx 为请求组装错误，310xx 为通信和应答校验错误
 */
public enum SdkErrorEnum {
    ILLEGAL_PARAMETER(30001, "sdk_illegal_parameter"),
    BUILD_MESSAGE_EXCEPTION(30002, "sdk_build_message_exception"),
    SIGN_MESSAGE_EXCEPTION(30003, "sdk_sign_message_exception"),
    TRANS_ID_NOT_EXIST(30004, "sdk_trans_id_not_exist"),
    CONNECT_CA_EXCEPTION(31001, "sdk_connect_ca_exception"),
    CA_RESPONSE_EMPTY(31002, "sdk_ca_response_empty"),
    CA_RESPONSE_FORMAT_ERROR(31003, "sdk_ca_response_format_error"),
    CA_RESPONSE_HEADER_ERROR(31004, "sdk_ca_response_header_error"),
    CA_RESPONSE_SIGN_ERROR(31005, "sdk_ca_response_sign_error");

    /**
     * Used as the result's error code, in the same field as codes taken from the CA's replies, so
     * callers cannot tell the two apart by field alone.
     */
    public final int code;
    public final String msg;

    SdkErrorEnum(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}

/*
 * Lists the request, login and password errors. Each constant builds one ErrorBean when the enum
 * loads and hands that same instance out through getErrorBean for Result.fail. Codes 10001 and
 * 10002 cover request checks, and 10101 to 10106 cover verify-code, login and password checks.
 */
package com.ralvalor.spas.common.core.enums;

import com.ralvalor.spas.common.core.bean.ErrorBean;

/**
 * 错误码与错误描述
 */
public enum ErrorEnum {

    /*缺少必要请求参数*/
    MISSING_REQUIRED_PARAMETERS(10001, "missing_required_parameters"),
    /*请求时间不在有效期内*/
    REQUEST_TIME_IS_INVALID(10002, "request_time_is_invalid"),
    /*获取验证码失败*/
    GET_SERVER_VERIFY_CODE_FAILED(10101, "get_server_verify_code_failed"),
    /*验证码错误或已失效*/
    VERIFY_CODE_IS_ERROR(10102, "verify_code_is_error"),
    /*登录失败次数过多，稍后再试*/
    LOGIN_COUNT_EXCEEDED(10103, "login_count_exceeded"),
    /*用户名或密码错误*/
    USER_NAME_OR_PASSWORD_IS_ERROR(10104, "user_name_or_password_is_error"),
    /*原密码错误*/
    OLD_PASSWORD_IS_ERROR(10105, "old_password_is_error"),
    /*初始密码须修改后再登录*/
    NEED_CHANGE_PASSWORD(10106, "need_change_password"),
    /**
     * The lone semicolon ends the constant list, so a new constant can be added above it without
     * editing the previous line.
     */
    ;

    private final ErrorBean errorBean;

    ErrorEnum(int errCode, String errMsg) {
        this.errorBean = new ErrorBean(errCode, errMsg);
    }

    public ErrorBean getErrorBean() {
        return errorBean;
    }
}

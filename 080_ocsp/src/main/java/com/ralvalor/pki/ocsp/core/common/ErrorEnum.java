/*
 * Catalogue of error kinds, each pairing an HTTP status with a numeric code, a short message key
 * and a description. resp() writes the status to a servlet response and returns the prebuilt error
 * body. Codes 1 to 6 match the OCSPResponseStatus values, with 4 left out. Codes 11xxx are
 * OCSP-specific errors and codes 10xxx are general request errors.
 */
package com.ralvalor.pki.ocsp.core.common;

import javax.servlet.http.HttpServletResponse;

/***
        * @Description: 错误定义枚举
        */
public enum ErrorEnum {
    /**=============OCSP日志标准错误=================*/
    // 非法确认请求
    MALFORMED_REQUEST(401,1,"malformed_request","非法确认请求"),
    // 服务器内部错误
    INTERNAL_ERROR(401,2,"server_internal_error","服务器内部错误"),
    // 稍候重试
    TRY_LATER(401,3,"server_try_later","稍候重试"),
    // 必须对请求签名
    SIG_REQUIRED(404,5,"sign_required_request","必须对请求签名"),
    // 请求未被授权
    UNAUTHORIZED(404,6,"unauthorized_request","请求未被授权"),

    /**=============OCSP异常宏定义=================*/
    //签名验签失败
    SIGN_VERIFY_FAIL(400,11001,"sign_verify_fail","签名验签失败"),
    //OCSP内部异常
    OCSP_INTERNAL_EXCEPTION(400,11002,"ocsp_internal_exception","OCSP内部异常"),

    /**=============OCSP补充异常宏定义=================*/
    //缺少必要参数
    MISSING_REQUIRED_PARAMETERS(400,10001,"missing_required_parameters","缺少必要请求参数"),
    //非法参数
    ILLEGAL_REQUEST_PARAMETER(400,10002,"illegal_request_parameter","非法请求参数"),
    //请求URI不存在
    URI_NOT_EXIST(404,10003,"uri_not_exist","请求URI不存在"),
    //未授权的请求
    UNAUTHORIZED_REQUEST(403,10004,"unauthorized_request","未授权的请求"),
    //身份未认证
    UNAUTHENTICATED(401,10005,"unauthenticated","身份未认证"),
    //请求方法不支持
    REQUEST_METHOD_NOT_SUPPORTED(405,10006,"request_method_not_supported","请求方法不支持"),
    //服务器内部异常
    SERVER_INTERNAL_EXCEPTION(500, 10007, "server_internal_exception", "服务器内部异常"),


    ;

    /**
     * Builds one ErrorBean per constant when the class loads, so every resp() call returns that
     * same instance; code repeats errCode so Result.setError can read it directly.
     */
    ErrorEnum(int status, int errCode, String errMsg, String desc) {
        this.status = status;
        this.errorBean = new ErrorBean(errCode, errMsg);
        this.code = errCode;
        this.desc = desc;
    }

    private int status;
    private ErrorBean errorBean;
    public String desc;
    /**
     * Public and non-final, so any caller could change it for the whole process; Result.setError
     * copies it into a Result.
     */
    public int code;
    /**
        * @Description: 输出错误
        */
    public ErrorBean resp(HttpServletResponse resp) {
        // A null response is accepted: the status write is skipped and only the error body comes
        // back, so callers without an HTTP exchange can still get it.
        if(null!=resp){
            resp.setStatus(this.status);
        }
        return this.errorBean;
    }
}

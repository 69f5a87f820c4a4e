/*
 * Maps each error to an HTTP status and an ErrorBean built once in the constructor from the
 * numeric code and message key, so every call returns the same bean instance.
 */
package com.ralvalor.pki.monitor.common;

import com.ralvalor.pki.core.bean.ErrorBean;

import javax.servlet.http.HttpServletResponse;

/**
 *      错误码
 */
public enum ErrorEnum {

    // 通用部分

    MISSING_REQUIRED_PARAMETERS(400, 10001, "missing_required_parameters", "缺少必要请求参数"),
    ILLEGAL_REQUEST_PARAMETER(400, 10002, "illegal_request_parameter", "非法请求参数"),
    SERVER_INTERNAL_EXCEPTION(500, 10007, "server_internal_exception", "服务器内部异常");

    private int status;
    private ErrorBean errorBean;
    public String desc;
    public String errMsg;
    public int code;

    ErrorEnum(int status, int errCode, String errMsg, String desc) {
        this.status = status;
        this.errorBean = new ErrorBean(errCode, errMsg);
        this.code = errCode;
        this.desc = desc;
        this.errMsg = errMsg;
    }

    /**
     * 描述：设置响应状态码并返回错误码
     *
     * @param resp http响应
     * @return 错误码
     */
    public ErrorBean resp(HttpServletResponse resp) {
        // Sets only the status; the caller still writes the returned bean as the body.
        resp.setStatus(status);
        return this.errorBean;
    }

    /**
     * 描述：返回错误码
     *
     * @return 错误码
     */
    public ErrorBean resp() {
        // Leaves the HTTP status unchanged.
        return this.errorBean;
    }

}

/*
 * Carries the outcome of an operation back to callers as a numeric code, an optional payload and
 * optional error details, plus log text and a content type. The static factories build it, and
 * isSuccess reads it later. A code of 0 means success and any other value means failure. Errors
 * can be given either as an ErrorEnum, which is turned into an ErrorBean straight away, or
 * directly as an ErrorBean. Both error setters overwrite the code, so calling one after setCode
 * replaces the code that was set earlier.
 */
package com.ralvalor.pki.ra.core.common;

import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;

import java.io.Serializable;

import javax.servlet.http.HttpServletResponse;

public class Result implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final int SUCCESS = 0;
    public static final int FAILURE = -1;
    // 返回码
    private int code;
    // 返回的业务数据
    private Object info;
    // 返回的错误枚举
    private ErrorEnum error;
    // 返回的错误对象
    private ErrorBean errorBean;
    //日志内容
    private String logContent;

    private String contentType;

    public Result() {
    }

    public Result(int code, Object info) {
        this(code, info, null);
    }

    /**
     * The code is stored exactly as passed, even when an error is given, so failure(ErrorEnum)
     * yields code -1 rather than the enum's own code; only setError copies the enum's code.
     */
    public Result(int code, Object info, ErrorEnum error) {
        this.code = code;
        this.info = info;
        this.error = error;
        if (null != error) {
            ErrorBean errorBean = new ErrorBean(error.code, error.errMsg);
            this.errorBean = errorBean;
        }
    }

    public String getLogContent() {
        return logContent;
    }

    public void setLogContent(String logContent) {
        this.logContent = logContent;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getInfo() {
        return info;
    }

    public void setInfo(Object info) {
        this.info = info;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public ErrorEnum getError() {
        return error;
    }

    /**
     * Requires a non-null error, since its code and message are read at once. The enum's code
     * replaces the current code, so isSuccess follows the enum, and a fresh ErrorBean is built to
     * match.
     */
    public void setError(ErrorEnum error) {
        this.code = error.code;
        this.error = error;
        ErrorBean errorBean = new ErrorBean(error.code, error.errMsg);
        this.errorBean = errorBean;
    }

    public ErrorBean getErrorBean() {
        return errorBean;
    }

    /**
     * The bean's error code becomes the result code, but the stored ErrorEnum is left untouched,
     * so getError may still return an earlier enum.
     */
    public void setErrorBean(ErrorBean errorBean) {
        this.code = errorBean.getErrCode();
        this.errorBean = errorBean;
    }

    /**
     * Compares the raw code against 0, so a failure built with code 0 would still read as success.
     */
    public boolean isSuccess() {
        return (code == 0);
    }

    public static Result success(Object info) {
        return new Result(SUCCESS, info);
    }

    public static Result success() {
        return new Result(SUCCESS, null);
    }

    public static Result failure(int code) {
        return new Result(code, null);
    }

    public static Result failure(int code, Object info) {
        return new Result(code, info);
    }

    public static Result failure(ErrorEnum error) {
        return new Result(FAILURE, null, error);
    }

    public static Result failure(Object info, ErrorEnum error) {
        return new Result(FAILURE, info, error);
    }

    /**
     * Always sets HTTP status 400 on the response. It works on the passed result rather than on
     * this instance. It returns that result's ErrorBean, or builds one from its ErrorEnum when no
     * bean is set, so the result must carry at least one of the two.
     */
    public ErrorBean resp(HttpServletResponse resp, Result result) {
        resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        if (null == result.getErrorBean()) {
            ErrorBean errorBean = new ErrorBean(result.getError().code, result.getError().errMsg);
            return errorBean;
        } else {
            return result.getErrorBean();
        }
    }


    @Override
    public String toString() {
        return "Result{" +
                "code=" + code +
                ", info=" + info +
                ", error=" + error +
                ", errorBean=" + errorBean +
                ", logContent='" + logContent + '\'' +
                '}';
    }
}

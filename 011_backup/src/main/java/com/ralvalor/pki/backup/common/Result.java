/*
 * Carries the outcome of a service call: a code where 0 means success, an optional payload and, on
 * failure, an ErrorEnum with an ErrorBean derived from it. Factory methods build the common cases,
 * and resp turns a failed result into an HTTP 400 with the bean to send back.
 */
package com.ralvalor.pki.backup.common;

import java.io.Serializable;

import javax.servlet.http.HttpServletResponse;

public class Result implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 成功
     */
    public static final int SUCCESS = 0;

    /**
     * 失败
     */
    public static final int FAILURE = -1;


    /**
     * 执行结果代码
     */
    private int code;

    /**
     * 返回信息
     */
    private Object info;

    /**
     * 错误枚举
     */
    private ErrorEnum error;
    private ErrorBean errorBean;


    private String logContent;

    public Result() {
    }

    public Result(int code, Object info) {
        this(code, info, null);
    }

    /**
     * The code is not synced with the enum here: failure(BACKUP_DOWNLOAD_NO_SUCH_RECORD) stores
     * code -1 while its errorBean carries 50100, and a null error leaves errorBean null.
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

    public ErrorEnum getError() {
        return error;
    }

    /**
     * Unlike the constructor, this overwrites code with the enum's code, so after setError the
     * result's code is 50100 rather than -1; error must not be null.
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
     * Sets code from the bean but leaves the error field as it was, so error and errorBean may
     * then describe different failures.
     */
    public void setErrorBean(ErrorBean errorBean) {
        this.code = errorBean.getErrCode();
        this.errorBean = errorBean;
    }

    public boolean isSuccess() {
        // Compares against 0 directly, so any failure code, whether -1 or an enum code, counts as
        // failure, while failure(0) would read as success.
        return code == 0;
    }

    /**
     * 执行成功
     *
     * @param info 设置返回信息
     * @return 返回执行结果
     */
    public static Result success(Object info) {
        return new Result(Result.SUCCESS, info);
    }

    /**
     * 执行成功
     *
     * @return 返回执行结果
     */
    public static Result success() {
        return new Result(Result.SUCCESS, null);
    }

    /**
     * 执行失败
     *
     * @param code 设置执行失败代码
     * @return 返回执行结果
     */
    public static Result failure(int code) {
        return new Result(code, null);
    }

    /**
     * 执行失败
     *
     * @param code 设置失败代码
     * @param info 设置返回信息
     * @return 返回执行结果
     */
    public static Result failure(int code, Object info) {
        return new Result(code, info);
    }

    /**
     * 执行失败
     *
     * @param error the error enum
     * @return 返回执行结果
     */
    public static Result failure(ErrorEnum error) {
        return new Result(Result.FAILURE, null, error);
    }


    /**
     * 执行失败
     *
     * @param info  设置返回信息
     * @param error the error enum
     * @return 返回执行结果
     */
    public static Result failure(Object info, ErrorEnum error) {
        return new Result(Result.FAILURE, info, error);
    }

    /**
     * 响应错误信息
     * @param resp HttpServletResponse
     * @param result Result
     * @return ErrorBean
     */
    public ErrorBean resp(HttpServletResponse resp, Result result) {
        // Always answers 400, even for SERVER_INTERNAL_EXCEPTION whose enum status is 500. It
        // reads only the result argument, not this instance, and that result must carry an
        // errorBean or an error, or else getError() returns null here.
        resp.setStatus(400);
        if (null == result.getErrorBean()) {
            return new ErrorBean(result.getError().code, result.getError().errMsg);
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

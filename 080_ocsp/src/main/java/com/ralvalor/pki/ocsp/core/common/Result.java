/*
 * Carries an outcome between layers: a code where 0 means success, an arbitrary payload, an
 * optional ErrorEnum and an audit text. The static factories build the common shapes. Failure
 * variants without an explicit code use -1, and failure(ErrorEnum) keeps -1 instead of the enum's
 * own code. Only setError copies the enum's code into code. isSuccess only compares code with 0,
 * so a result built with failure(0) reads as a success.
 */
package com.ralvalor.pki.ocsp.core.common;

import java.io.Serializable;

public class Result implements Serializable {
    private static final long serialVersionUID = 1L;

    public final static int SUCCESS = 0;
    public final static int FAILURE = -1;

    // 返回码
    private int code;
    // 返回信息
    private Object info;
    // 错误对象Error
    private ErrorEnum error;
    // 审计日志描述
    private String auditContent;

    public Result() {
    }

    public Result(int code, Object info) {
        this(code, info, null);
    }

    /**
     * error may be null, and its code is not copied here; code and error only agree when setError
     * is used.
     */
    public Result(int code, Object info, ErrorEnum error) {
        this.code = code;
        this.info = info;
        this.error = error;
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
     * Copies the enum's code, so setError(SIGN_VERIFY_FAIL) leaves code 11001 and isSuccess turns
     * false; a null argument throws NullPointerException before anything is set.
     */
    public void setError(ErrorEnum error) {
        this.code = error.code;
        this.error = error;
    }

    public String getAuditContent() {
        return auditContent;
    }

    /**
     * Returns this so a call can be chained onto a factory result.
     */
    public Result setAuditContent(String auditContent) {
        this.auditContent = auditContent;
        return this;
    }

    public boolean isSuccess() {
        return this.code == SUCCESS;
    }

    public static Result success(Object info) {
        return new Result(SUCCESS, info);
    }

    public static Result success(Object info, String auditContent) {
        Result result = new Result(SUCCESS, info);
        result.setAuditContent(auditContent);
        return result;
    }

    public static Result success() {
        return new Result(SUCCESS, null);
    }

    public static Result success(String auditContent) {
        Result result = new Result(SUCCESS, null);
        result.setAuditContent(auditContent);
        return result;
    }

    public static Result failure(int code) {
        return new Result(code, null);
    }

    public static Result failure(int code, Object info) {
        return new Result(code, info);
    }

    public static Result failure(Object info) {
        return new Result(FAILURE, info);
    }

    public static Result failure(ErrorEnum error) {
        return new Result(FAILURE, null, error);
    }

    public static Result failure(Object info, ErrorEnum error) {
        return new Result(FAILURE, info, error);
    }

    @Override
    public String toString() {
        return "Result [code=" + code + ", info=" + info + ", error=" + error + "]";
    }
}

/*
 * Carries an operation outcome: an int code, an optional payload in info and, on failure, an
 * ErrorCode. The static factories fill these fields consistently, while the setters allow any
 * combination.
 */
package com.ralvalor.pki.oas.common.bean;

import com.ralvalor.pki.oas.common.enums.ErrorCode;

public class Result {

    public static final int SUCCESS = 0;
    public static final int FAILURE = -1;

    /**
     * Success is decided by this value alone, so any code other than SUCCESS, not just FAILURE,
     * makes isSuccess return false.
     */
    private int code;
    private Object info;
    private ErrorCode errorCode;

    /**
     * Leaves code at 0, so a freshly constructed Result already reports success.
     */
    public Result() {

    }

    public Result(int code, Object info) {
        this.code = code;
        this.info = info;
    }

    public Result(int code, Object info, ErrorCode errorCode) {
        this.code = code;
        this.info = info;
        this.errorCode = errorCode;
    }

    public static Result success(Object info) {
        return new Result(SUCCESS, info);
    }

    public static Result success() {
        return success(null);
    }

    /**
     * Info stays null here, so callers read the reason from getErrorCode.
     */
    public static Result fail(ErrorCode errorCode) {
        return new Result(FAILURE, null, errorCode);
    }

    public boolean isSuccess() {
        return this.code == SUCCESS;
    }

    public boolean isNotSuccess() {
        return !isSuccess();
    }

    public int getCode() {
        return this.code;
    }

    public Object getInfo() {
        return this.info;
    }

    public ErrorCode getErrorCode() {
        return this.errorCode;
    }

    public void setCode(final int code) {
        this.code = code;
    }

    public void setInfo(final Object info) {
        this.info = info;
    }

    public void setErrorCode(final ErrorCode errorCode) {
        this.errorCode = errorCode;
    }
}

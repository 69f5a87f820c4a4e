/*
 * Outcome of a business operation, built through the static factories: success with optional info,
 * or failure with an error code.
 */
package com.ralvalor.pki.common.bean;

import com.ralvalor.pki.common.enums.ErrorEnum;

/**
 * 业务处理结果：成功时携带返回信息，失败时携带错误码
 */
public class Result {

    private Object info;

    private ErrorEnum errorEnum;

    public Result() {
    }

    protected Result(Object info, ErrorEnum errorEnum) {
        this.info = info;
        this.errorEnum = errorEnum;
    }

    public static Result success() {
        return new Result(null, null);
    }

    public static Result success(Object info) {
        return new Result(info, null);
    }

    public static Result failure(ErrorEnum errorEnum) {
        return new Result(null, errorEnum);
    }

    public boolean isSuccess() {
        // Success depends only on the error code being null, so success(null) still succeeds, and
        // a failure built by failure() never carries info.
        return null == errorEnum;
    }

    public boolean isNotSuccess() {
        return !isSuccess();
    }

    public Object getInfo() {
        return info;
    }

    public ErrorEnum getErrorEnum() {
        return errorEnum;
    }

    @Override
    public String toString() {
        return "Result{info=" + info + ", errorEnum=" + errorEnum + '}';
    }
}

/*
 * Wraps an API response as an error code, a message and a payload, built only through the static
 * factories. The success factories never set errCode, so it keeps its int default of 0 and
 * isSuccess holds; the fail factories copy a code from an HTTP status or from an ErrorBean.
 */
package com.ralvalor.spas.common.core.bean;

import java.io.Serializable;

import lombok.Data;
import org.springframework.http.HttpStatus;

/**
 * 接口统一返回对象：成功时 errCode 为 0，data 为返回数据；失败时带错误码与错误描述
 */
@Data
public class Result<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int SUCCESS = 0;

    private int errCode;

    private String errMsg;

    private T data;

    /**
     * Derived from errCode alone. Jackson exposes it as a success property, which the tests read
     * as $.success.
     */
    public boolean isSuccess() {
        return errCode == SUCCESS;
    }

    public static <T> Result<T> success() {
        return success(null, null);
    }

    public static <T> Result<T> success(T data) {
        return success(data, null);
    }

    /**
     * errCode stays 0 here, so the result counts as a success; msg and data may both be null.
     */
    public static <T> Result<T> success(T data, String msg) {
        Result<T> result = new Result<>();
        result.setData(data);
        result.setErrMsg(msg);
        return result;
    }

    /**
     * 以 HTTP 状态码作为错误码
     */
    public static <T> Result<T> fail(HttpStatus status, String msg) {
        Result<T> result = new Result<>();
        // For example, HttpStatus.FORBIDDEN gives errCode 403, and isSuccess then returns false.
        result.setErrCode(status.value());
        result.setErrMsg(msg);
        return result;
    }

    public static <T> Result<T> fail(ErrorBean errorBean) {
        Result<T> result = new Result<>();
        result.setErrCode(errorBean.getErrCode());
        result.setErrMsg(errorBean.getErrMsg());
        return result;
    }
}

/*
 * Carries the outcome of one call. setInfo stores the response and marks the call successful, and
 * setErrorBean stores the error and marks it failed.
 */
package com.ralvalor.pki.cams.core;

/**
 * 接口调用结果：成功时为响应内容，失败时为错误信息；未收到响应时为请求服务端失败的错误信息
 */
public class Result {

    private boolean success;

    private Object info;

    private ErrorBean errorBean;

    public boolean isSuccess() {
        return success;
    }

    public Object getInfo() {
        return info;
    }

    /**
     * 设置响应内容，调用成功
     */
    public void setInfo(Object info) {
        // The success flag follows whichever setter ran last, and neither setter clears the other
        // field, so info and errorBean can both be non-null.
        this.info = info;
        this.success = true;
    }

    public ErrorBean getErrorBean() {
        return errorBean;
    }

    /**
     * 设置错误信息，调用失败
     */
    public void setErrorBean(ErrorBean errorBean) {
        this.errorBean = errorBean;
        this.success = false;
    }

    @Override
    public String toString() {
        return "Result{success=" + success + ", info=" + info + ", errorBean=" + errorBean + '}';
    }
}

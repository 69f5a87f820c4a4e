/*
 * Carries the outcome of an SDK call: either a success holding the CA's response object or a
 * failure holding an error code and message, built only through the two static factories.
 */
package com.ralvalor.ca.sdk;

import com.ralvalor.ca.vo.ErrorBean;

/**
 * SDK调用结果：成功时 info 为 CA 的应答数据，失败时 errorBean 为错误码和错误描述
 */
public class SdkResult {

    private boolean success;

    private Object info;

    private ErrorBean errorBean;

    public static SdkResult success(Object info) {
        SdkResult result = new SdkResult();
        result.success = true;
        result.info = info;
        return result;
    }

    public static SdkResult failure(int errCode, String errMsg) {
        SdkResult result = new SdkResult();
        // The success flag keeps its default of false here, so callers must check isSuccess before
        // reading info, which stays null on failure.
        result.errorBean = new ErrorBean(errCode, errMsg);
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    public Object getInfo() {
        return info;
    }

    public ErrorBean getErrorBean() {
        return errorBean;
    }

    @Override
    public String toString() {
        return "SdkResult{success=" + success + ", info=" + info + ", errorBean=" + errorBean + "}";
    }
}

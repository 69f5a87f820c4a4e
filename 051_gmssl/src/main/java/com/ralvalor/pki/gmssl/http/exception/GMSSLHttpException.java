/*
 * Builds its message from the error code's value, adding the caller's text after a colon and space
 * when given, so value V with text t gives "V: t".
 */
package com.ralvalor.pki.gmssl.http.exception;

/**
 * HTTP(S) 请求异常，消息为错误码的显示消息（及补充说明）
 */
public class GMSSLHttpException extends Exception {

    public GMSSLHttpException(Throwable cause, GMSSLHttpErrorCode errorCode) {
        super(errorCode.getValue(), cause);
    }

    public GMSSLHttpException(String message, Throwable cause, GMSSLHttpErrorCode errorCode) {
        super(errorCode.getValue() + ": " + message, cause);
    }
}

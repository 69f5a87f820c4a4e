/*
 * Unchecked exception for failed external calls. Its only constructor requires both a message and
 * a cause.
 */
package com.ralvalor.pki.ca.core.exception;

/**
 * 调用密码设备等外部接口异常
 */
public class InvokeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public InvokeException(String message, Throwable cause) {
        super(message, cause);
    }
}

/*
 * Unchecked exception for utility failures, always built with a message and optionally with a
 * cause.
 */
package com.ralvalor.pki.core.exception;

/**
 * 工具类异常
 */
public class UtilException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UtilException(String message) {
        super(message);
    }

    public UtilException(String message, Throwable cause) {
        super(message, cause);
    }
}

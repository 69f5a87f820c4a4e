/*
 * Unchecked exception for business-layer failures, built from a message, a cause, or both. With a
 * cause only, the message comes from the cause's toString.
 */
package com.ralvalor.pki.ca.core.exception;

/**
 * 业务层异常
 */
public class ServiceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public ServiceException(Throwable cause) {
        super(cause);
    }
}

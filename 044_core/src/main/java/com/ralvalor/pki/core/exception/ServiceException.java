/*
 * Unchecked exception for business errors. Its four constructors take a message, a cause, both, or
 * neither, and callers do not have to declare it.
 */
package com.ralvalor.pki.core.exception;

/**
 * 业务异常
 */
public class ServiceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ServiceException() {
        super();
    }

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

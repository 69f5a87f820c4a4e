/*
 * Unchecked exception for service-layer failures, built from a message, a cause or both, so
 * methods can throw it without declaring it.
 */
package com.ralvalor.pki.ra.core.exception;

/**
 * ServiceException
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

/*
 * Unchecked exception for data-access failures, built from a message, a cause or both, so callers
 * need not declare it.
 */
package com.ralvalor.pki.ra.core.exception;

/**
 * DAOException
 */
public class DAOException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DAOException() {
        super();
    }

    public DAOException(String message) {
        super(message);
    }

    public DAOException(String message, Throwable cause) {
        super(message, cause);
    }

    public DAOException(Throwable cause) {
        super(cause);
    }
}

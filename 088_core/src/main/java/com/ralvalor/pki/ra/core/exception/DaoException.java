/*
 * Unchecked exception for data-access failures; it is a separate class from DAOException, so
 * catching one does not catch the other.
 */
package com.ralvalor.pki.ra.core.exception;

/**
 * DaoException
 */
public class DaoException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DaoException() {
        super();
    }

    public DaoException(String message) {
        super(message);
    }

    public DaoException(String message, Throwable cause) {
        super(message, cause);
    }

    public DaoException(Throwable cause) {
        super(cause);
    }
}

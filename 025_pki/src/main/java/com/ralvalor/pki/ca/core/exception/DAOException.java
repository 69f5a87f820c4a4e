/*
 * Unchecked exception for data access failures, built from a message with or without a cause.
 */
package com.ralvalor.pki.ca.core.exception;

/**
 * 数据访问层异常
 */
public class DAOException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DAOException(String message) {
        super(message);
    }

    public DAOException(String message, Throwable cause) {
        super(message, cause);
    }
}

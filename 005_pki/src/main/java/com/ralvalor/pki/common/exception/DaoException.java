/*
 * Unchecked wrapper for database access failures that keeps the message and the underlying cause.
 */
package com.ralvalor.pki.common.exception;

/**
 * 数据库访问异常
 */
public class DaoException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DaoException(String message, Throwable cause) {
        super(message, cause);
    }
}

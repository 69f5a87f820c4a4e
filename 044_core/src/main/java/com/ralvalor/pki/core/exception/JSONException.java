/*
 * Checked exception for JSON conversion failures; JsonMapper wraps every library error in it, so
 * callers must catch or declare it.
 */
package com.ralvalor.pki.core.exception;

/**
 * JSON转换异常
 */
public class JSONException extends Exception {

    private static final long serialVersionUID = 1L;

    public JSONException(String message) {
        super(message);
    }

    public JSONException(String message, Throwable cause) {
        super(message, cause);
    }

    public JSONException(Throwable cause) {
        super(cause);
    }
}

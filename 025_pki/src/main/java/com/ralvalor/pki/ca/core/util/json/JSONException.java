/*
 * Unchecked exception that JsonMapper throws for any Jackson failure, keeping the original as the
 * cause.
 */
package com.ralvalor.pki.ca.core.util.json;

/**
 * JSON转换异常
 */
public class JSONException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public JSONException(Throwable cause) {
        super(cause);
    }
}

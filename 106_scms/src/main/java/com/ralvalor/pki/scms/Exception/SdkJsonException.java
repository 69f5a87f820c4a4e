/*
 * Unchecked exception holding a message and, optionally, the underlying cause, so callers need not
 * declare it.
 */
package com.ralvalor.pki.scms.Exception;

public class SdkJsonException extends RuntimeException {
    private static final long serialVersionUID = -4051778567054781546L;

    public SdkJsonException(String msg) {
        super(msg);
    }

    public SdkJsonException(String msg, Throwable e) {
        super(msg, e);
    }
}

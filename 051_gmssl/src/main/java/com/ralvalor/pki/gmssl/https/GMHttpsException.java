/*
 * Checked exception that wraps SSL-context and I/O failures from the HTTPS client and server,
 * keeping the cause.
 */
package com.ralvalor.pki.gmssl.https;

public class GMHttpsException extends Exception {

    public GMHttpsException(String message) {
        super(message);
    }

    public GMHttpsException(String message, Throwable cause) {
        super(message, cause);
    }
}

/*
 * Checked exception for PKI message handling; its four constructors only forward a message, a
 * cause or both to Exception.
 */
package com.ralvalor.pki.ra.openapi.core.common;

/**
 * @描述： pki message 异常
 */
public class PKIMessageException extends Exception {

    public PKIMessageException() {
        super();
    }

    public PKIMessageException(String message) {
        super(message);
    }

    /**
     * Keep the cause so the original failure's stack trace stays attached.
     */
    public PKIMessageException(String message, Throwable cause) {
        super(message, cause);
    }

    public PKIMessageException(Throwable cause) {
        super(cause);
    }
}

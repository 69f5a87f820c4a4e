/*
 * Checked exception the confirmation handler throws for an incomplete PKIMessage; CmpController
 * answers it with a missing-parameters error.
 */
package com.ralvalor.pki.ca.openapi.cmp;

public class PKIMessageException extends Exception{

    public PKIMessageException() {
        super();
    }


    public PKIMessageException(String message) {
        super(message);
    }


    public PKIMessageException(String message, Throwable cause) {
        super(message, cause);
    }


    public PKIMessageException(Throwable cause) {
        super(cause);
    }
}

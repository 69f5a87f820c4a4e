// Stand-in for the AWS CloudHSM JCE exception raised when an operation runs without a login.
package com.amazonaws.cloudhsm.jce.jni.exception;

public class AuthenticationException extends RuntimeException {

    private final AuthenticationExceptionCause cause;

    public AuthenticationException(String message, AuthenticationExceptionCause cause) {
        super(message);
        this.cause = cause;
    }

    public AuthenticationExceptionCause getCloudHsmExceptionCause() {
        return cause;
    }
}

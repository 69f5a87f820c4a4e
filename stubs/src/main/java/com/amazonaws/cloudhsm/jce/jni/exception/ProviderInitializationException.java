// Stand-in for the AWS CloudHSM JCE exception raised when the provider cannot start.
package com.amazonaws.cloudhsm.jce.jni.exception;

public class ProviderInitializationException extends Exception {

    public ProviderInitializationException(String message) {
        super(message);
    }
}

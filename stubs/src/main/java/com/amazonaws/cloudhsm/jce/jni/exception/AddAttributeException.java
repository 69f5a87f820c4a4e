// Stand-in for the AWS CloudHSM JCE exception raised when a key attribute cannot be added.
package com.amazonaws.cloudhsm.jce.jni.exception;

public class AddAttributeException extends Exception {

    public AddAttributeException(String message) {
        super(message);
    }
}

// Stand-in for the AWS CloudHSM JCE enum telling why an authentication failed.
package com.amazonaws.cloudhsm.jce.jni.exception;

public enum AuthenticationExceptionCause {
    UNAUTHENTICATED
}

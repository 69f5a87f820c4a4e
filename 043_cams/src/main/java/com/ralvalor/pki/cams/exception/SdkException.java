/*
 * Unchecked exception for SDK failures, with an optional cause; ApacheClientHttpUtils throws it
 * when building a URI or an SSL context fails.
 */
package com.ralvalor.pki.cams.exception;

public class SdkException extends RuntimeException {

    private static final long serialVersionUID = -4051778567054781546L;

    public SdkException(String msg) {
        super(msg);
    }

    public SdkException(String msg, Throwable e) {
        super(msg, e);
    }

}

/*
 * Checked exception for a failed Apache HttpClient request, carrying only a message.
 */
package com.ralvalor.pki.apache.client.core;

/**
 * Apache HttpClient 请求异常
 */
public class ApacheHttpException extends Exception {

    public ApacheHttpException(String message) {
        super(message);
    }
}

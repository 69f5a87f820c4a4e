/*
 * Checked exception with message and optional cause; the validator treats it as an encoding
 * failure.
 */
package com.ralvalor.pki.ca.certmanager.service.util;

public class CustomizeExtenException  extends Exception{
	public CustomizeExtenException(String s) {
        super(s);
    }

    public CustomizeExtenException(String s, Throwable throwable) {
        super(s, throwable);
    }
}

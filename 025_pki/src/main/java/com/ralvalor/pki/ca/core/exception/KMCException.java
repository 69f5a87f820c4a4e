/*
 * Checked exception with optional message and cause; each constructor only forwards its arguments
 * to Exception.
 */
package com.ralvalor.pki.ca.core.exception;

/**
 * 
 * <dl>
 * <dt><b>Title:</b></dt>
 * <dd>
 * <pre>
 * 调用KMC异常
 * </pre>
 * </dd>
 * </dl>
 */
public class KMCException extends Exception {
	/**
	 * A fixed id keeps serialized instances readable across builds, avoiding a computed id that
	 * could mismatch.
	 */
	private static final long serialVersionUID = 1L;

	public KMCException() {
		super();
	}

	public KMCException(String message) {
		super(message);
	}

	public KMCException(Throwable cause) {
		super(cause);
	}

	public KMCException(String message, Throwable cause) {
		super(message, cause);
	}

}

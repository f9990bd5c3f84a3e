/*
 * A checked exception that carries either a message for the user or a wrapped cause; with only a
 * cause, the message is the cause's toString().
 */
package com.ibm.appscan.common.error;

/**
 * A failure of the product's own processing, with a message meant for the user.
 */
public class AppScanException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message the message
	 */
	public AppScanException(String message) {
		super(message);
	}

	/**
	 * @param cause the cause
	 */
	public AppScanException(Throwable cause) {
		super(cause);
	}
}

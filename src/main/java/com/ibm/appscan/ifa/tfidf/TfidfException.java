/*
 * Checked exception for TF-IDF dictionary errors, built from a wrapped cause or a message.
 */
package com.ibm.appscan.ifa.tfidf;

public class TfidfException extends Exception {
	private static final long serialVersionUID = 6396552371723342854L;

	public TfidfException(Throwable cause) {
		super(cause);
	}

	public TfidfException(String message) {
		super(message);
	}
}

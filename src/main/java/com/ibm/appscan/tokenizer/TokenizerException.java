/*
 * Checked wrapper for tokenizing failures. The base tokenizer wraps runtime errors met while
 * reading a method part in it.
 */
package com.ibm.appscan.tokenizer;

/**
 * Thrown when a method cannot be turned into a token sentence.
 */
public class TokenizerException extends Exception {

	private static final long serialVersionUID = -4431986612370125524L;

	/**
	 * @param cause the failure met while taking the method apart
	 */
	public TokenizerException(Throwable cause) {
		super(cause);
	}
}

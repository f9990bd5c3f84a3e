package com.ibm.appscan.assessment;

/**
 * Wrapper exception for assessment errors.
 *
 */
public class AssessmentException extends Exception {

	/**
	 * Built only from a cause, so the message comes from that cause's toString().
	 */
	private static final long serialVersionUID = 5133979985927603198L;

	public AssessmentException(Throwable e) { 
		super(e);
	}
}

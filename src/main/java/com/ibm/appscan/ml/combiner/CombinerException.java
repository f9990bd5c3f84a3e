package com.ibm.appscan.ml.combiner;

/**
 * Exception for combiner
 *
 */
public class CombinerException extends Exception {

	/**
	 * Keep this value unchanged so serialized instances stay readable across builds.
	 */
	private static final long	serialVersionUID	= 1661828346153309258L;

	/**
	 * Constructor
	 * @param cause : reason
	 */
	public CombinerException(String cause){
		super(cause);
	}
	
	/**
	 * Constructor
	 * @param cause : exception
	 */
	public CombinerException(Throwable cause){
		super(cause);
	}
	
}

// Stand-in for the exception of the analyzer's shared library
// (com.ibm.analyzer.common.utils.FIPSDisabledException) that says FIPS mode is off.
package com.ibm.analyzer.common.utils;

/**
 * FIPS mode could not be turned on.
 */
public class FIPSDisabledException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message what went wrong
	 */
	public FIPSDisabledException(String message) {
		super(message);
	}
}

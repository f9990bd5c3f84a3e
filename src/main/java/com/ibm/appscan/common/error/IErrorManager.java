package com.ibm.appscan.common.error;

/**
 * Collects the errors found while a scan target is discovered, staged or validated.
 */
public interface IErrorManager {

	/**
	 * @param message the error text
	 */
	void reportError(String message);

	/**
	 * @param message the error text
	 * @param throwable the cause, may be null
	 */
	void reportError(String message, Throwable throwable);

	/**
	 * @param message the error text
	 * @param buildInfoKey the build setting the error is about
	 */
	void reportError(String message, String buildInfoKey);

	/**
	 * @param message the error text
	 * @param buildInfoKey the build setting the error is about, may be null
	 * @param filePath the file the error is about, may be null
	 * @param line the line in that file, 0 when unknown
	 * @param throwable the cause, may be null
	 */
	void reportError(String message, String buildInfoKey, String filePath, int line, Throwable throwable);

	/**
	 * @return the number of errors reported so far
	 */
	int getTotalErrors();
}

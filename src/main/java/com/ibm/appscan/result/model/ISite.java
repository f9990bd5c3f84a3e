package com.ibm.appscan.result.model;

import com.ibm.appscan.common.Language;

/**
 * A place in the code: a call of a method from a caller, in a file at a line.
 */
public interface ISite {
	/**
	 * @return the signature of the method called at this site
	 */
	String getMethodSignature();

	/**
	 * @return the signature of the method that holds this site
	 */
	String getCallerMethodSignature();

	/**
	 * @return the path of the file that holds this site
	 */
	String getFilePath();

	/**
	 * @return the source text of the site
	 */
	String getContext();

	/**
	 * @return the line of the site
	 */
	int getLine();

	/**
	 * @return the language of the code
	 */
	Language.LANGUAGE getLanguage();
}

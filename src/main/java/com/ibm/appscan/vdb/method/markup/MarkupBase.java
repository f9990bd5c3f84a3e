/*
 * Abstract root of the method markup types. Subclasses implement isValid, either returning a flag
 * or throwing with the reason, and share a null-or-empty string check.
 */
package com.ibm.appscan.vdb.method.markup;

import com.ibm.appscan.vdb.VdbArtifact;
import com.ibm.appscan.vdb.exception.BadMarkupException;

import java.io.Serializable;

/**
 * Base of every piece of method markup (action objects, options, properties, taints and
 * descriptors): each one can check itself before it is added to a method.
 */
public abstract class MarkupBase extends VdbArtifact implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Checks that the markup holds everything it needs.
	 * @return true when the markup can be used
	 * @throws BadMarkupException when the markup is incomplete or inconsistent
	 */
	public abstract boolean isValid() throws BadMarkupException;

	/**
	 * @param value the text to check
	 * @return true when the text is neither null nor empty
	 */
	protected boolean validateString(String value) {
		// Whitespace counts as content: " " passes, while "" and null fail.
		return value != null && value.length() > 0;
	}
}

// Stand-in for org.apache.commons.json.JSONArtifact of the JSON4J library (no served artifact
// has this package): what JSON.parse returns, an object or an array.
package org.apache.commons.json;

import java.io.IOException;
import java.io.Writer;

/**
 * A parsed JSON value that is an object or an array.
 */
public interface JSONArtifact {

	/**
	 * @return the compact JSON text
	 */
	String write();

	/**
	 * Writes the compact JSON text.
	 * @param writer where to write; it stays open
	 * @return the same writer
	 * @throws IOException if writing fails
	 */
	Writer write(Writer writer) throws IOException;

	/**
	 * @param verbose true for indented text, false for compact text
	 * @return the JSON text
	 */
	String toString(boolean verbose);
}

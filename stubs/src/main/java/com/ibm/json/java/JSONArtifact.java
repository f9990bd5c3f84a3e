// Stand-in for com.ibm.json.java.JSONArtifact of the JSON4J library (not served): a JSON object
// or array that writes itself as JSON text.
package com.ibm.json.java;

import java.io.IOException;
import java.io.Writer;

/**
 * A JSON object or array.
 */
public interface JSONArtifact {

	/**
	 * Writes this artifact as compact JSON text.
	 * @param writer the writer; it stays open
	 * @throws IOException if writing fails
	 */
	void serialize(Writer writer) throws IOException;
}

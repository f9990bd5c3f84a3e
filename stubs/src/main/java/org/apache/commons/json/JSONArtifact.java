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
	 * Writes the compact JSON text.
	 * @param writer where to write; it stays open
	 * @return the same writer
	 * @throws IOException if writing fails
	 */
	Writer write(Writer writer) throws IOException;
}

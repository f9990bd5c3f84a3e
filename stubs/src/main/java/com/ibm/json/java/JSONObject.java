// Stand-in for com.ibm.json.java.JSONObject of the JSON4J library (not served): a JSON object as
// a HashMap of names to values (strings, numbers, booleans, null, JSONObjects, JSONArrays).
package com.ibm.json.java;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;

/**
 * A JSON object.
 */
public class JSONObject extends HashMap<String, Object> implements JSONArtifact {

	private static final long serialVersionUID = 1L;

	@Override
	public void serialize(Writer writer) throws IOException {
		JSONWriter.write(this, writer);
	}

	/**
	 * @return the compact JSON text
	 */
	@Override
	public String toString() {
		return JSONWriter.toString(this);
	}
}

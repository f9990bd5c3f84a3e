// Stand-in for com.ibm.json.java.JSONArray of the JSON4J library (not served): a JSON array as an
// ArrayList of values.
package com.ibm.json.java;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

/**
 * A JSON array.
 */
public class JSONArray extends ArrayList<Object> implements JSONArtifact {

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

// Stand-in for org.apache.commons.json.JSONArray of the JSON4J library (no served artifact has
// this package): a JSON array as an ArrayList of values.
package org.apache.commons.json;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

/**
 * A JSON array. Values are strings, numbers, booleans, JSONObjects, JSONArrays or JSON.NULL.
 */
public class JSONArray extends ArrayList<Object> implements JSONArtifact {

	private static final long serialVersionUID = 1L;

	/**
	 * An empty array.
	 */
	public JSONArray() {
	}

	/**
	 * Parses a JSON array text.
	 * @param text the text
	 * @throws JSONException if the text is not a JSON array
	 */
	public JSONArray(String text) throws JSONException {
		JSONArtifact a = JSON.parse(text);
		if (!(a instanceof JSONArray))
			throw new JSONException("not a JSON array"); //$NON-NLS-1$
		addAll((JSONArray) a);
	}

	/**
	 * @return the number of values
	 */
	public int length() {
		return size();
	}

	/**
	 * Adds a value at the end.
	 * @param value the value
	 * @return this array
	 */
	public JSONArray put(Object value) {
		add(value);
		return this;
	}

	/**
	 * @param index the position
	 * @return the value as text (numbers and booleans are converted; null gives null)
	 * @throws JSONException if there is no value at the position
	 */
	public String getString(int index) throws JSONException {
		Object value = getValue(index);
		return (value == null || value == JSON.NULL) ? null : value.toString();
	}

	/**
	 * @param index the position
	 * @return the object at the position
	 * @throws JSONException if there is none or it is not an object
	 */
	public JSONObject getJSONObject(int index) throws JSONException {
		Object value = getValue(index);
		if (value instanceof JSONObject)
			return (JSONObject) value;
		throw new JSONException(index + " is not a JSON object"); //$NON-NLS-1$
	}

	private Object getValue(int index) throws JSONException {
		if (index < 0 || index >= size())
			throw new JSONException("No value at " + index); //$NON-NLS-1$
		return get(index);
	}

	static Number toNumber(Object value, Object key) throws JSONException {
		if (value instanceof Number)
			return (Number) value;
		if (value instanceof String) {
			try {
				return Long.valueOf((String) value);
			} catch (NumberFormatException e) {
				// not a whole number: tried as a decimal below
			}
			try {
				return Double.valueOf((String) value);
			} catch (NumberFormatException e) {
				// falls through to the error below
			}
		}
		throw new JSONException(key + " is not a number"); //$NON-NLS-1$
	}

	/**
	 * @return the compact JSON text
	 */
	public String write() {
		return JSON.write(this, false);
	}

	@Override
	public Writer write(Writer writer) throws IOException {
		JSON.write(this, writer, false);
		return writer;
	}

	/**
	 * @return the compact JSON text
	 */
	@Override
	public String toString() {
		return write();
	}
}

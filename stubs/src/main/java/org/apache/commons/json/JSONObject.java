// Stand-in for org.apache.commons.json.JSONObject of the JSON4J library (no served artifact has
// this package): a JSON object as a HashMap of names to values.
package org.apache.commons.json;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;

/**
 * A JSON object. Values are strings, numbers, booleans, JSONObjects, JSONArrays or JSON.NULL.
 */
@SuppressWarnings("rawtypes")
public class JSONObject extends HashMap implements JSONArtifact {

	private static final long serialVersionUID = 1L;

	/**
	 * An empty object.
	 */
	public JSONObject() {
	}

	/**
	 * Parses a JSON object text.
	 * @param text the text
	 * @throws JSONException if the text is not a JSON object
	 */
	@SuppressWarnings("unchecked")
	public JSONObject(String text) throws JSONException {
		JSONArtifact a = JSON.parse(text);
		if (!(a instanceof JSONObject))
			throw new JSONException("not a JSON object"); //$NON-NLS-1$
		putAll((JSONObject) a);
	}

	/**
	 * Parses a UTF-8 JSON object stream (left open).
	 * @param in the stream
	 * @throws JSONException if the stream is not a JSON object or cannot be read
	 */
	public JSONObject(java.io.InputStream in) throws JSONException {
		this(readAll(in));
	}

	private static String readAll(java.io.InputStream in) throws JSONException {
		try {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new JSONException(e.getMessage());
		}
	}

	/**
	 * Stores a value under a name.
	 * @param name the name
	 * @param value the value
	 * @return this object
	 * @throws JSONException if the name is null
	 */
	@SuppressWarnings("unchecked")
	public JSONObject put(String name, Object value) throws JSONException {
		if (name == null)
			throw new JSONException("A JSON name cannot be null"); //$NON-NLS-1$
		super.put(name, value);
		return this;
	}

	/**
	 * Adds a value to the array stored under a name; a new array is made when there is none.
	 * @param name the name
	 * @param value the value to add
	 * @return this object
	 * @throws JSONException if the name holds a value that is not an array
	 */
	public JSONObject append(String name, Object value) throws JSONException {
		Object current = get(name);
		JSONArray array;
		if (current == null) {
			array = new JSONArray();
			put(name, array);
		} else if (current instanceof JSONArray) {
			array = (JSONArray) current;
		} else {
			array = new JSONArray();
			array.put(current);
			put(name, array);
		}
		array.put(value);
		return this;
	}

	/**
	 * @param name the name
	 * @return whether the object has a value under the name
	 */
	public boolean has(String name) {
		return containsKey(name);
	}

	/**
	 * @param name the name
	 * @return whether the name is absent or holds null
	 */
	public boolean isNull(String name) {
		Object value = get(name);
		return value == null || value == JSON.NULL;
	}

	/**
	 * @return the names of the object, as an array
	 */
	public JSONArray names() {
		JSONArray names = new JSONArray();
		names.addAll(keySet());
		return names;
	}

	private Object getValue(String name) throws JSONException {
		if (!containsKey(name))
			throw new JSONException("No value for " + name); //$NON-NLS-1$
		return get(name);
	}

	/**
	 * @param name the name
	 * @return the value as text (numbers and booleans are converted; null gives null)
	 * @throws JSONException if there is no value under the name
	 */
	public String getString(String name) throws JSONException {
		Object value = getValue(name);
		return (value == null || value == JSON.NULL) ? null : value.toString();
	}

	/**
	 * @param name the name
	 * @return the value as text, or null when absent
	 */
	public String optString(String name) {
		return optString(name, null);
	}

	/**
	 * @param name the name
	 * @param defaultValue what to return when absent
	 * @return the value as text, or the default when absent or null
	 */
	public String optString(String name, String defaultValue) {
		Object value = get(name);
		return (value == null || value == JSON.NULL) ? defaultValue : value.toString();
	}

	/**
	 * @param name the name
	 * @return the value as a number
	 * @throws JSONException if absent or not a number
	 */
	public int getInt(String name) throws JSONException {
		return JSONArray.toNumber(getValue(name), name).intValue();
	}

	/**
	 * @param name the name
	 * @return the value as a number, 0 when absent or not a number
	 */
	public int optInt(String name) {
		return optInt(name, 0);
	}

	/**
	 * @param name the name
	 * @param defaultValue what to return when absent or not a number
	 * @return the value as a number
	 */
	public int optInt(String name, int defaultValue) {
		try {
			return getInt(name);
		} catch (JSONException e) {
			return defaultValue;
		}
	}

	/**
	 * @param name the name
	 * @return the value as a number
	 * @throws JSONException if absent or not a number
	 */
	public long getLong(String name) throws JSONException {
		return JSONArray.toNumber(getValue(name), name).longValue();
	}

	/**
	 * @param name the name
	 * @return the object under the name
	 * @throws JSONException if absent or not an object
	 */
	public JSONObject getJSONObject(String name) throws JSONException {
		Object value = getValue(name);
		if (value instanceof JSONObject)
			return (JSONObject) value;
		throw new JSONException(name + " is not a JSON object"); //$NON-NLS-1$
	}

	/**
	 * @param name the name
	 * @return the object under the name, or null
	 */
	public JSONObject optJSONObject(String name) {
		Object value = get(name);
		return value instanceof JSONObject ? (JSONObject) value : null;
	}

	/**
	 * @param name the name
	 * @return the array under the name
	 * @throws JSONException if absent or not an array
	 */
	public JSONArray getJSONArray(String name) throws JSONException {
		Object value = getValue(name);
		if (value instanceof JSONArray)
			return (JSONArray) value;
		throw new JSONException(name + " is not a JSON array"); //$NON-NLS-1$
	}

	/**
	 * @param name the name
	 * @return the array under the name, or null
	 */
	public JSONArray optJSONArray(String name) {
		Object value = get(name);
		return value instanceof JSONArray ? (JSONArray) value : null;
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
	 * @param verbose true for indented text, false for compact text
	 * @return the JSON text
	 */
	public String toString(boolean verbose) {
		return JSON.write(this, verbose);
	}

	/**
	 * @return the compact JSON text
	 */
	@Override
	public String toString() {
		return write();
	}
}

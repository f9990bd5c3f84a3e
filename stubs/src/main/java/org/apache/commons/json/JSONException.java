// Stand-in for org.apache.commons.json.JSONException of the JSON4J library (no served artifact
// has this package): the checked exception of the JSON classes.
package org.apache.commons.json;

/**
 * Thrown when JSON text cannot be parsed or a value is missing or of the wrong type.
 */
public class JSONException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message what went wrong
	 */
	public JSONException(String message) {
		super(message);
	}

	/**
	 * @param cause the underlying failure
	 */
	public JSONException(Throwable cause) {
		super(cause);
	}
}

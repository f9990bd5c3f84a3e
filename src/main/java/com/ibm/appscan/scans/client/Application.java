package com.ibm.appscan.scans.client;

import com.ibm.appscan.scans.IResourceConstants;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * This class represents an application registered with the scan manager.
 * <br><br>
 * The returned JSON looks like the following:
 * <code><pre>
 * {
 * 	"id" : "0",
 * 	"label" : "IBM App Scan Expert Default Application"
 * }
 * </pre></code>
 * 
 */
public class Application implements IResourceConstants, Comparable<Application> {
	
	private static final String ZERO = "0";
	private JSONObject m_app;
	
	/**
	 * Constructor
	 * @param label The application label.
	 */
	public Application(String label) {
		m_app = new JSONObject();
		// A client-created app starts with the placeholder ID "0", which create() treats as unset.
		// setConfiguredApp later replaces it with the server's ID.
		setId(ZERO);
		setLabel(label);
	}
	
	/**
	 * Constructor
	 * @param app A JSON representation of an application.
	 */
	private Application(JSONObject app) {
		m_app = app;
	}
	
	/**
	 * Create an application from a JSON representation.
	 * @param app The JSON representation.
	 * @return The application, or null if it has the default ID or no label.
	 */
	static Application create(JSONObject app) {
		// note: also ignore an app with a defined ID but no label
		// this is because it is not possible to create an app 
		// on the client-side with undefined label
		// also note that since null can be returned
		// this has to remain a static method
		if (ZERO.equals(app.optString(JSON_ID, ZERO)) || app.isNull(JSON_LABEL))
			return null;
		// The JSON object is wrapped, not copied, so setId and setLabel write into the caller's
		// object.
		return new Application(app);
	}
	
	//#################
	// property accessors
	//#################
	
	/**
	 * Get the unique ID of the application.
	 * @return The application's ID.
	 */
	public String getId() {
		return m_app.optString(JSON_ID);
	}
	
	/**
	 * Set the unique ID of the application.
	 * @param id The application's ID.
	 */
	void setId(String id) {
		try {
			m_app.put(JSON_ID, id);
		} catch (JSONException e) {
			// only a null name fails, and the names are constants
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Get the application's label.
	 * @return The application's label.
	 */
	public String getLabel() {
		return m_app.optString(JSON_LABEL);
	}
	
	/**
	 * Set the application's label.
	 * @param label The application's label. 
	 */
	void setLabel(String label) {
		try {
			m_app.put(JSON_LABEL, label);
		} catch (JSONException e) {
			// only a null name fails, and the names are constants
			throw new IllegalStateException(e);
		}
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o instanceof Application) {
			// Only the ID counts, so the same ID with a different label is equal. This lets
			// contains() find the configured app in a freshly fetched list.
			return ((Application)o).getId().equals(getId());
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return getId().hashCode();
	}
	
	@Override
	public String toString() {
		return m_app.toString();
	}
	
	@Override
	public int compareTo(Application o) {
		// Ordering is by label ignoring case, so it disagrees with equals: two apps with the same
		// label and different IDs compare as 0.
		return getLabel().compareToIgnoreCase(o.getLabel());
	}
}

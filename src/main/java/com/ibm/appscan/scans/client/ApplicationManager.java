package com.ibm.appscan.scans.client;

import com.ibm.appscan.common.http.HttpResponse;
import com.ibm.appscan.common.utils.ServerUtil;
import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.appscan.scans.IResourceConstants;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * This class manages the applications configured on the scan manager.
 * 
 */
public class ApplicationManager implements IResourceConstants {

	/**
	 * APP_API is resolved against m_endpoint, APPS_API against m_baseEndpoint.
	 */
	private static final String APP_API = "/app";
	private static final String APPS_API = "/apps";
	
	private ScanManagerClient m_client;
	private Application m_configuredApp;
	/**
	 * Null until the first successful getApplications, which replaces it on every call.
	 */
	private List<Application> m_appCache;
	
	/**
	 * Constructor.
	 * @param client The scan manager client.
	 */
	ApplicationManager(ScanManagerClient client) {
		m_client = client;
	}
	
	/**
	 * Fetch the currently configured application, or null if one is not configured.
	 * @throws IOException If there was an error fetching the configured application.
	 */
	private void getConfiguredApp() throws IOException {
		// A refused connection reinitializes the client and repeats the call by recursion; a second
		// refusal ends in initialize's IOException.
		HttpResponse response;
		int status;
		try {
			response = m_client.m_http.get(m_client.m_endpoint + APP_API, null, null);
			status = response.getResponseCode();
		} catch (ConnectException e) {
			m_client.initialize(m_client.m_http);
			getConfiguredApp();
			return;
		}
		// A 404 triggers initialize(..., false). The fetch repeats only if that made the manager
		// anew (201); otherwise the 404 falls through to the error below.
		if (status == 404 && m_client.initialize(m_client.m_http, false).getResponseCode() == 201) {
			getConfiguredApp();
			return;
		}
		if (!response.isSuccess()) {
			throw new HTTPException(Messages.getMessage("getapp.failed", status), response);
		}
		try {
			JSONObject obj = (JSONObject) response.getResponseBodyAsJSON();
			// create() returns null for the placeholder ID "0" or a missing label, so
			// m_configuredApp becomes null, meaning nothing is configured.
			m_configuredApp = Application.create(obj);
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
	
	/**
	 * Convert a JSON array of applications into a list of applications.
	 * @param array The JSON array of applications.
	 * @return The list of applications.
	 */
	private List<Application> toList(JSONArray array) {
		List<Application> apps = new ArrayList<Application>();
		for (int i = 0; i < array.size(); i++) {
			try {
				Application app = Application.create(array.getJSONObject(i));
				if (app == null) {
					continue;
				}
				// The configured app is moved to the front, and m_configuredApp is swapped for the
				// list's instance so both refer to one object. With nothing configured,
				// equals(null) is false and the order is kept.
				if (app.equals(m_configuredApp)) {
					apps.add(0, app);
					m_configuredApp = app;
				} else {
					apps.add(app);
				}
			} catch (JSONException e) {
				// A malformed entry goes to the handler and is skipped, so one bad element does
				// not fail the whole list.
				m_client.m_handler.handle(e);
			}
		}
		return apps;
	}

	/**
	 * Get the list of scan manager applications.
	 * @return The list of applications on the scan manager.
	 * @throws IOException If there was an error communicating with the server.
	 */
	public List<Application> getApplications() throws IOException {
		HttpResponse response;
		int status;
		try {
			response = m_client.m_http.get(m_client.m_baseEndpoint + APPS_API, null, null);
			status = response.getResponseCode();
		} catch (ConnectException e) {
			// As in the other calls, a refused connection restarts the service and re-registers;
			// a second refusal ends in initialize's IOException.
			m_client.initialize(m_client.m_http);
			return getApplications();
		}
		// A 403 is retried only when the handler reports the token renewed. The default handler
		// never does.
		if (status == 403 && m_client.m_handler.handleTokenExpired()) {
			return getApplications();
		}
		if (!response.isSuccess()) {
			throw new HTTPException(Messages.getMessage("getapps.failed", status), response);
		}
		try {
			// The cache is replaced only after a successful parse. A failed request leaves the
			// previous cache in place.
			m_appCache = toList((JSONArray) response.getResponseBodyAsJSON());
			return m_appCache;
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
	
	/**
	 * Configures the scan manager to use the specified application.
	 * @param app The application that should be configured.
	 * @throws IOException If there is a problem contacting the server.
	 */
	private void setConfiguredApp(Application app) throws IOException {
		HttpResponse response;
		int status;
		try {
			response = m_client.m_http.post(m_client.m_endpoint + APP_API, Collections.singletonMap("Content-Type", "application/json"), app.toString().toCharArray());
			status = response.getResponseCode();
		} catch (ConnectException e) {
			m_client.initialize(m_client.m_http);
			setConfiguredApp(app);
			return;
		}
		if (status == 403 && m_client.m_handler.handleTokenExpired()) {
			setConfiguredApp(app);
			return;
		}
		if (status == 404 && m_client.initialize(m_client.m_http, false).getResponseCode() == 201) {
			setConfiguredApp(app);
			return;
		}
		if (!response.isSuccess()) {
			throw new HTTPException(Messages.getMessage("setapp.failed", status), response);
		}
		try {
			JSONObject obj = (JSONObject) response.getResponseBodyAsJSON();
			// The server-assigned ID overwrites the placeholder, which changes equals and
			// hashCode. The app must not sit in a hash-based collection while this happens.
			app.setId(obj.getString(JSON_ID));
			m_configuredApp = app;
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
	
	/**
	 * Runs a check to make sure the scan manager is properly associated with an application.
	 * @param checkConfigured Proceed only if the the scan manager is associated with an application.
	 * @param context Additional information that could be useful to the exception handler.
	 * @return True if the check completed successfully, false otherwise.
	 * @throws IOException If there is an error configuring the application.
	 */
	private boolean runCheck(boolean checkConfigured, Object context) throws IOException {
		// BlueMix and development modes report success without contacting the server.
		if (ServerUtil.useBlueMix() || SystemUtil.isDevelopment()) {
			return true;
		}
		// Must run before getApplications so toList can move the configured app to the front.
		getConfiguredApp();
		List<Application> apps = getApplications();
		String reason = null;
		// A reason is passed only when the configured app is absent from the server's list;
		// otherwise the handler gets null.
		if (checkConfigured && m_configuredApp != null) {
			if (!apps.contains(m_configuredApp)) {
				reason = Messages.getMessage("app.not.found", m_configuredApp.getLabel());
			} else {
				return true;
			}
		}
		// When associating, the handler is consulted even when an app is already configured. With
		// the default handler this returns false.
		Application app = m_client.m_handler.handleNoApplication(apps, reason, context);
		if (app != null) {
			setConfiguredApp(app);
			return true;
		}
		return false;
	}
	
	
	/**
	 * Get the name for the given application id.
	 * @param id The application id from which to get the name.
	 * @return The application name or null if it cannot be found.
	 */
	private String getAppNameFromId(String id) throws IOException {

		for (Application app : getAppCache()) {
			// IDs match ignoring case here, unlike Application.equals.
			if (app.getId().equalsIgnoreCase(id)) {
				return app.getLabel();
			}
		}		
		return null;
	}
	
	/**
	 * Returns the app cache, or gets the apps to populate it if it has not been loaded yet.
	 * @return The application cache.
	 * @throws IOException If there was an error communicating with the server.
	 */
	private List<Application> getAppCache() throws IOException {
		
		if (m_appCache == null) {
			getApplications();			
		}
		return m_appCache;
	}

	//#################
	// external api
	//#################
	
	/**
	 * Make sure the scan manager is properly associated with an application.
	 * @param context Additional information that could be useful to the exception handler.
	 * @return True if the check completed successfully, false otherwise.
	 * @throws IOException If there is an error configuring the application.
	 */
	public boolean checkApp(Object context) throws IOException {
		return runCheck(true, context);
	}
	
	/**
	 * Associates the scan manager with an application.
	 * @param context Additional information that could be useful to the exception handler.
	 * @return True if this method succeeded, false otherwise.
	 * @throws IOException If there is an error configuring the application.
	 */
	public boolean associateApp(Object context) throws IOException {
		return runCheck(false, context);
	}
	
	/**
	 * Get the label of the currently configured application.
	 * @return The label of the currently configured application.
	 */
	public String getConfiguredAppLabel() {
		return m_configuredApp == null ? null : m_configuredApp.getLabel();
	}
	
	/**
	 * Get the application name for the given application id. 
	 * @param id The application to look up.
	 * @return The application name or null if it cannot be found.
	 * @throws IOException If there was an error fetching the applications.
	 */
	public String getApplicationName(String id) throws IOException {

		String name = null;
		// The cache is tried first. On a miss the list is fetched once more, so an unknown ID
		// costs one server round trip per call.
		if (m_appCache != null) {
			name = getAppNameFromId(id);
		}
				
		if (name == null) {			
			m_appCache = getApplications();
			name = getAppNameFromId(id);
		}

		return name;
	}
}

package com.ibm.appscan.scans.client;

import com.ibm.appscan.common.utils.PathUtil;
import com.ibm.appscan.scans.IResourceConstants;
import com.ibm.appscan.scans.ScanStatus;

import java.io.File;
import java.io.IOException;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * This class represents a scan that has been added.
 * 
 */
public class ScanInstance implements IResourceConstants {
	
	private ScanManagerClient m_parent;
	private File m_directory;
	private long m_start;
	private long m_end;
	private ScanStatus m_status;
	private String m_message;
	private long m_high;
	private long m_medium;
	private long m_low;
	private ScanResult m_result = null;
	private String m_scanId;
	private String m_appId;
	private String m_appName;
	
	/**
	 * Construct a scan instance from JSON.
	 * @param parent The instance manager that manages this scan.
	 * @param obj The JSON representation.
	 * @return The scan instance, or null if it could not be created.
	 */
	static ScanInstance create(ScanManagerClient parent, JSONObject obj) {
		try {
			// A missing required field, or a name that cannot be resolved under the parent's
			// directory, yields null. Status must match a ScanStatus constant exactly, including
			// case.
			ScanInstance instance = new ScanInstance(parent, obj.getString(JSON_NAME));
			instance.m_start = obj.getLong(JSON_START);
			instance.m_end = obj.getLong(JSON_END);
			instance.m_status = ScanStatus.valueOf(obj.getString(JSON_STATUS));
			instance.m_message = obj.getString(JSON_MESSAGE);
			instance.m_high = obj.getLong(JSON_HIGH);
			instance.m_medium = obj.getLong(JSON_MEDIUM);
			instance.m_low = obj.getLong(JSON_LOW);
			instance.m_scanId= obj.getString(JSON_SCAN_ID);
			// AppId and AppName are optional. Absent or JSON null leaves the field null.
			if (obj.has(JSON_APP_ID) && !obj.isNull(JSON_APP_ID)) {
				instance.m_appId = obj.getString(JSON_APP_ID);
			}
			if (obj.has(JSON_APP_NAME) && !obj.isNull(JSON_APP_NAME)) {
				instance.m_appName = obj.getString(JSON_APP_NAME);
			}
			// Runs last so a Ready status already read can be promoted to Complete.
			if (obj.has(JSON_RESULT)) {
				instance.setResult(obj.getJSONObject(JSON_RESULT));
			}
			return instance;
		} catch (JSONException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}
	
	/**
	 * Construct an instance in a parent.
	 * @param parent The parent.
	 * @param name The name of the files associated with the scan instance.
	 * @throws IOException If the directory for {@code name} could not be resolved within
	 * the directory of {@code parent}.
	 */
	private ScanInstance(ScanManagerClient parent, String name) throws IOException {
		m_parent = parent;
		// The name is resolved through PathUtil.getSanitizedFile against the parent's directory.
		// That directory is also the identity used by equals and hashCode.
		m_directory = PathUtil.getSanitizedFile(parent.getDirectory().getPath(), name);
	}
	
	/**
	 * Update this instance with data from another instance that describes
	 * the same scan instance.
	 * @param instance The instance that contains the updated data.
	 * @return Whether or not anything was updated.
	 */
	boolean updateFrom(ScanInstance instance) {
		// Only end time, status, message and the three counts are compared and copied. Start time,
		// IDs and app fields are left untouched; a result is copied only when this instance has none.
		boolean updated = false;
		if (m_end != instance.m_end) {
			m_end = instance.m_end;
			updated = true;
		}
		if (!m_status.equals(instance.m_status)) {
			m_status = instance.m_status;
			updated = true;
		}
		if (m_result == null && instance.m_result != null) {
			m_result = instance.m_result;
			updated = true;
		}
		if (!m_message.equals(instance.m_message)) {
			m_message = instance.m_message;
			updated = true;
		}
		if (m_high != instance.m_high) {
			m_high = instance.m_high;
			updated = true;
		}
		if (m_medium != instance.m_medium) {
			m_medium = instance.m_medium;
			updated = true;
		}
		if (m_low != instance.m_low) {
			m_low = instance.m_low;
			updated = true;
		}
		
		return updated;
	}
	
	//#################
	// getters
	//#################
	
	/**
	 * Get the name of the scan instance.
	 * @return The name of the scan instance.
	 */
	public String getName() {
		return m_directory.getName();
	}
	
	/**
	 * Get the time that the scan was received.
	 * @return The time that the scan was received in milliseconds since 00:00:00 UTC on January 1, 1970.
	 */
	public long getStartTime() {
		return m_start;
	}
	
	/**
	 * Get the time that the scan completed.
	 * @return The time that the scan completed in milliseconds since 00:00:00 UTC on January 1, 1970.
	 */
	public long getEndTime() {
		return m_end;
	}
	
	/**
	 * Get the status of the scan.
	 * @return The status of the scan.
	 */
	public ScanStatus getStatus() {
		return m_status;
	}
	
	/**
	 * Get a message describing the status of the scan.
	 * @return A message describing the status of the scan.
	 */
	public String getMessage() {
		return m_message;
	}
	
	/**
	 * Get the number of high severity issues in the scan.
	 * @return The number of high severity issues in the scan.
	 */
	public Long getHighCount() {
		// Boxed Long, unlike the medium and low counts. Compare values with equals, not ==.
		return m_high;
	}
	
	/**
	 * Get the number of medium severity issues in the scan.
	 * @return The number of medium severity issues in the scan.
	 */
	public long getMediumCount() {
		return m_medium;
	}
	
	/**
	 * Get the number of low severity issues in the scan.
	 * @return The number of low severity issues in the scan.
	 */
	public long getLowCount() {
		return m_low;
	}
	
	/**
	 * Get the id of this scan.
	 * @return The scan id.
	 */
	public String getScanId() {
		return m_scanId;
	}
	
	/**
	 * Get the id of the app this scan is associated with.
	 * @return The app id, or null if no app id has been set
	 */
	public String getAppId() {
		return m_appId;
	}
	
	/**
	 * Get the name of the app this scan is associated with.
	 * @return The name of the application.
	 */
	public String getAppName() {
		return m_appName;
	}
	
	/**
	 * Get a boolean indicating whether the scan has completed and has a result.
	 * @return A boolean indicating whether the scan has completed and has a result.
	 */
	public boolean hasResult() {
		return m_result != null;
	}
	
	/**
	 * Get a boolean indicating if the scan has completed and has an assessment.
	 * @return A boolean indicaing if the scan has completed and has an assessment.
	 */
	public boolean hasAssessment() {
		// Both always exist together, since a ScanResult is built only from both files.
		return hasResult();
	}
	
	/**
	 * Get the directory where the scan resource is to be located.
	 * @return The directory where the scan resource is to be located.
	 */
	public File getDirectory() {
		return m_directory;
	}
	
	/**
	 * Set the result files.
	 * @param result The result.
	 * @throws JSONException If there was a problem parsing {@code result}.
	 */
	synchronized void setResult(JSONObject result) throws JSONException {
		try {
			// Both file names are resolved inside this scan's directory. A resolution failure is
			// rethrown as JSONException, so create() returns null.
			m_result = new ScanResult(PathUtil.getSanitizedFile(m_directory.getPath(), result.getString(JSON_XML)), PathUtil.getSanitizedFile(m_directory.getPath(), result.getString(JSON_HTML)));
		} catch (IOException e) {
			throw new JSONException(e);
		}
		
		// Only Ready advances. Running and Failed keep their status when a result arrives.
		if (m_status == ScanStatus.Ready) {
			m_status = ScanStatus.Complete;
		}
	}
	
	/**
	 * Get the scan result.
	 * @return The result.
	 */
	public synchronized ScanResult getResult() throws IOException {
		// A Ready scan's result is fetched from the service the first time it is asked for.
		if (m_result == null && m_status == ScanStatus.Ready)
			m_parent.downloadResult(this);
		return m_result;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o instanceof ScanInstance) {
			// Identity is the resolved directory, not the scan ID.
			return m_directory.equals(((ScanInstance)o).m_directory);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return m_directory.hashCode();
	}
}

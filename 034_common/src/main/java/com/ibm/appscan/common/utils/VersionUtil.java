package com.ibm.appscan.common.utils;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.Messages;
import com.ibm.appscan.common.SaaSConstants;
import com.ibm.appscan.common.http.HttpClient;
import com.ibm.appscan.common.http.HttpResponse;
import com.ibm.appscan.common.logging.Message;
import com.ibm.security.annotation.SuppressSecurityTrace;

import org.apache.commons.json.JSONArtifact;
import org.apache.commons.json.JSONObject;

/**
 * Fetches the latest client version from the server and compares it with the version in this
 * package's manifest.
 */
@SuppressWarnings("nls")
public class VersionUtil implements SaaSConstants {
	// E.g. FakeOS=linux
	public static final String FAKE_OS = "FakeOS";
	
	// Version constants
	public static final int VERSION_MATCH = 0;
	public static final int BUILD_NUMBER_MISMATCH = 1;
	public static final int MINOR_MISMATCH = 2;
	public static final int MAJOR_MISMATCH = 3;
	private static final String WINDOWS = "win";
	private static final String MAC = "mac";
	private static final String LINUX = "linux";
	private static final String META = "&meta=true";
	
	/**
	 * Check if current version is the latest version available on the server
	 * @return true if the client (this) version and the server versions are equal false otherwise
	 */
	public static boolean usingLatest() {
		String localVersion = getLocalToolsVersion();
		return isLatest(localVersion);
	}
	
	/**
	 * Check if current version is the latest version available on the server
	 * @param localVersion the current client version
	 * @return true if the client (this) version and the server versions are equal false otherwise
	 */
	public static boolean isLatest(String localVersion) {
		String serverVersion = getServerToolsVersion();
		return compare(localVersion, serverVersion) == VERSION_MATCH;
	}
	
	/**
	 * Check if current version is lower than the version available on the server
	 * @return true if the local major, minor or build number is lower, false otherwise
	 */
	public static boolean isLower() {
		String localVersion = getLocalToolsVersion();
		String serverVersion = getServerToolsVersion();
		return isLower(localVersion, serverVersion);
	}
	
	/**
	 * Returns the version compare enumerator reflecting the status of the current version vs. the server version
	 * @return the version difference
	 */
	public static int compareWithLatest(String localVersion) {
		String serverVersion = getServerToolsVersion();
		return compare(localVersion, serverVersion);
	}
	
	/**
	 * Retrieves the current version of the client
	 * @return the current version
	 */
	public static String getLocalToolsVersion() {
		// This comes from the manifest's Implementation-Version attribute and is null when that
		// attribute is absent, which compare treats as a match.
		return CommonCore.class.getPackage().getImplementationVersion();
	}
	
	/**
	 * Retrieves the version of the client available on the server
	 * @return the server version, or null if it could not be retrieved
	 */
	@SuppressSecurityTrace
	public static String getServerToolsVersion() {
		String url = null;
		String version = null;
		try {
			// SSL checks are bypassed only when an internal server is configured.
			if (SystemUtil.isDevelopment())
				ConnectionHelper.bypassSSL();
			
			// Construct request //
			url = getUtilityDownloadURL() + META;
			HttpClient httpClient = new HttpClient();
			HttpResponse response = httpClient.get(url, null, null);
			if (response.isSuccess()) {
				JSONArtifact responseContent = response.getResponseBodyAsJSON();
				
				// Retrieve current version //
				if(responseContent != null) {
					// The body is expected to be a JSON object. Any other type throws, which is
					// logged below and leaves the version null.
					JSONObject object = (JSONObject)responseContent;
					if(object.keySet().contains("VersionNumber"))
						version = object.getString("VersionNumber");
				}
			}
		} catch(Exception e) {
			CommonCore.getLogManager().log(new Message(2, Messages.getMessage("err.server.version.check", WebServiceUtil.getServer())));
			CommonCore.getLogManager().log(new Message(e));
		}
		// Null on any exception or non-success response, so the comparisons above treat an
		// unreachable server as a match.
		return version;
	}

	private static String getOS() {
		// The FakeOS value is returned unchanged and goes straight into the download URL.
		if(System.getProperty(FAKE_OS) != null) { // Faking version check is used for testing
			return System.getProperty(FAKE_OS);
		} else if(SystemUtil.isWindows()) {
			return WINDOWS;
		} else if (SystemUtil.isMac()) {
			return MAC;
		} else {
			return LINUX;
		}
	}

	public static String getUtilityDownloadURL() {
		return WebServiceUtil.getServer() + String.format("/api/%s/StaticAnalyzer/SAClientUtil", WebServiceUtil.getApiEnv()) + "?os=" + getOS();
	}
	
	/**
	 * Compare current version against latest version
	 * @param localVersion the current version
	 * @param serverVersion the latest version
	 * @return VERSION_MATCH if the versions match or either is null,
	 * 				BUILD_NUMBER_MISMATCH if versions only vary by build number, MINOR_MISMATCH if version vary by minor number
	 * 				or MAJOR_MISMATCH if the local major/release number is lower
	 */
	static int compare(String localVersion, String serverVersion) {
		// Check local and server version for null //
		if(localVersion == null || serverVersion == null)
			return VERSION_MATCH; // Treat as a match if either is null
		
		// Split up versions into major/revision/build //
		String[] local = localVersion.split("\\.");
		String[] server = serverVersion.split("\\.");
		// Only the parts both versions have are compared, so "1.2" and "1.2.7" match. Each part
		// must parse as an int, otherwise NumberFormatException propagates to the caller.
		for(int iter = 0; iter < local.length && iter < server.length; iter++) {
			
			// Parse current version //
			int lVersion = Integer.parseInt(local[iter]);
			int sVersion = Integer.parseInt(server[iter]);

			// Check server versions of major/minor/build against local //
			if(iter == 0 && lVersion < sVersion) return MAJOR_MISMATCH;
			if(iter == 0 && lVersion > sVersion) break;
			if(iter == 1 && lVersion != sVersion) return MINOR_MISMATCH;
			if(iter == 2 && lVersion != sVersion) return BUILD_NUMBER_MISMATCH;
		}
		
		// Return match if no difference was found //
		return VERSION_MATCH;
	}
	
	/**
	 * Compare local against server version to see if it is lower
	 * @param localVersion the current version
	 * @param serverVersion the server version
	 * @return true if local version is older than server version by MAJOR, MINOR or BUILD
	 */
	static boolean isLower(String localVersion, String serverVersion) {
		// Check local and server version for null //
		if(localVersion == null || serverVersion == null)
			return false; // Return false if either is null
		
		// Split up versions into major/revision/build //
		String[] local = localVersion.split("\\.");
		String[] server = serverVersion.split("\\.");
		for(int iter = 0; iter < local.length && iter < server.length; iter++) {
			
			// Parse current version //
			int lVersion = Integer.parseInt(local[iter]);
			int sVersion = Integer.parseInt(server[iter]);

			// Check server versions of major/minor/build against local //
			if((iter == 0 && lVersion < sVersion) || (iter == 1 && lVersion < sVersion) || (iter == 2 && lVersion < sVersion))
				return true;
			if(lVersion > sVersion)
				return false;
		}
		
		// Return false when no lower part was found //
		return false;
	}
}

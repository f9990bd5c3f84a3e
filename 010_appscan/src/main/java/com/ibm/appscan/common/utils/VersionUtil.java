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
 * Client tools version utility.
 *
 */
public class VersionUtil implements SaaSConstants {
	
	public static final String FAKE_OS = "FakeOS";
	public static final int VERSION_MATCH = 0;
	public static final int BUILD_NUMBER_MISMATCH = 1;
	public static final int MINOR_MISMATCH = 2;
	public static final int MAJOR_MISMATCH = 3;
	private static final String WINDOWS = "win";
	private static final String MAC = "mac";
	private static final String LINUX = "linux";
	private static final String META = "&meta=true";
	
	/**
	 * Checks whether using the latest client tools version.
	 * 
	 * @return <code>true</code> if using latest, <code>false</code> otherwise.
	 * @see {@link #isLatest(String)}
	 */
	public static boolean usingLatest(){
		String localVersion = getLocalToolsVersion();
				
		return isLatest(localVersion);
	}
	
	/**
	 * Given a version of the Core, returns whether latest or not
	 * 
	 * @param localVersion - the local version string
	 * @return <code>true</code> if using latest, <code>false</code> otherwise.
	 *  
	 */
	public static boolean isLatest(String localVersion){		
		String serverVersion = getServerToolsVersion();
		
		// Every call makes a fresh server request; nothing is cached.
		if (compare(localVersion, serverVersion) == VERSION_MATCH) {
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Checks whether using a lower client tools version.
	 * 
	 * @return <code>true</code> if using lower, <code>false</code> otherwise.
	 *  
	 */
	public static boolean isLower(){
		String localVersion = getLocalToolsVersion();
		String serverVersion = getServerToolsVersion();
		return isLower(localVersion, serverVersion);
	}
	
	/**
	 * Compares a version to the latest version to determine if that version matches the latest, is a smaller 
	 * build number, a smaller minor release, or smaller major release.
	 * 
	 * @return The results of the compare.
	 * @see {@link #compare(String, String)}
	 */
	public static int compareWithLatest(String localVersion) {
		String serverVersion = getServerToolsVersion();
		
		return compare(localVersion, serverVersion);
	}
	
	/**
	 * Gets the version of the client tools
	 * 
	 * @return the version of the client tools
	 */
	public static String getLocalToolsVersion(){
		// This comes from the jar manifest and is null when no Implementation-Version is set. Null
		// then makes isLatest return true.
		String version = CommonCore.class.getPackage().getImplementationVersion();
		
		return version;
	}
	
	/**
	 * Gets the version of client tools on the server.
	 * 
	 * @return the version of client tools on the server, <code>null</code> if there is an failure to retrieve it.
	 * 
	 */
	@SuppressSecurityTrace
	public static String getServerToolsVersion(){
		String url = null;
		String version = null;
		try{
			if(SystemUtil.isDevelopment())
				ConnectionHelper.bypassSSL();
			// META starts with "&" because the download URL already carries "?os=...". The result
			// looks like ".../SAClientUtil?os=win&meta=true".
			url = getUtilityDownloadURL() + META;
			HttpClient httpClient = new HttpClient();
			HttpResponse response = httpClient.get(url, null, null);
			if (response.isSuccess()) {
				JSONArtifact responseContent = response.getResponseBodyAsJSON();
				if (responseContent != null) {
					JSONObject resJson = (JSONObject) responseContent;
					// If the key is absent, the version stays null, and compare treats null as a
					// match.
					if (resJson.keySet().contains("VersionNumber")) {
						version = resJson.getString("VersionNumber");
					}
				}
			}
			
		} catch (Exception e) {
			// Any failure is logged, not thrown, and callers get null.
			CommonCore.getLogManager().log(new Message(2, Messages.getMessage("err.server.version.check", WebServiceUtil.getServer())));
			CommonCore.getLogManager().log(new Message(e));
		}
		 
		return version;
	}
	
	private static String getOS() {
		// The FakeOS system property overrides detection, and its value is sent as the os query
		// value unchanged.
		if (System.getProperty(FAKE_OS) != null) {
			return System.getProperty(FAKE_OS);
		}
		if (SystemUtil.isWindows()) {
			return WINDOWS;
		} else if (SystemUtil.isMac()) {
			return MAC;
		}
		return LINUX;
	}
	
	/**
	 * Get the download url for the static analyzer client tool for current operating system.
	 * 
	 * @return the download url
	 */
	public static String getUtilityDownloadURL() {
		return WebServiceUtil.getServer() + String.format("/api/%s/StaticAnalyzer/SAClientUtil", WebServiceUtil.getApiEnv()) + "?os=" + getOS();
	}
	
	/**
	 * Determines which aspect of the version does not match.
	 * 
	 * @param localVersion
	 * 				The version used to determine if the aspect is a match.
	 * @param serverVersion
	 * 				The version used to determine the aspect of local version that does not match.
	 * @return VERSION_MATCH if the versions are the same, BUILD_NUMBER_MISMATCH
	 * 				if the build number does not match, MINOR_MISMATCH if the minor release 
	 * 				does not match, MAJOR_MISMATCH if the major release does not match.
	 */
	static int compare(String localVersion, String serverVersion) {
		// A null on either side counts as VERSION_MATCH, so a failed server lookup never reports a
		// mismatch. Only the first three dot-separated parts are compared, and comparison stops at
		// the shorter string. A major part that is higher locally ends the comparison as a match.
		// For example, "1.2.3" against "1.3.0" gives MINOR_MISMATCH. A non-numeric part throws
		// NumberFormatException.
		if(localVersion != null && serverVersion != null){
			String[] local = localVersion.split("\\.");
			String[] server = serverVersion.split("\\.");
			for (int iter = 0; iter < local.length && iter < server.length; iter++) {
				int lVersion = Integer.parseInt(local[iter]);
				int sVersion = Integer.parseInt(server[iter]);
				if (iter == 0 && lVersion < sVersion) {
					return MAJOR_MISMATCH;
				} else if (iter == 0 && lVersion > sVersion) {
					break;
				} else if (iter == 1 && lVersion != sVersion) {
					return MINOR_MISMATCH;
				} else if (iter == 2 && lVersion != sVersion) {
					return BUILD_NUMBER_MISMATCH;
				}
			}
		}
		return VERSION_MATCH;
	}

	/**
	 * Determines if the local version is lower than the server version.
	 *
	 * @param localVersion
	 * 				The version used to determine if the aspect is a match.
	 * @param serverVersion
	 * 				The version used to determine the aspect of local version that does not match.
	 * @return True if the local version is less than the server version (all others false)
	 */
	static boolean isLower(String localVersion, String serverVersion) {
		// The first three parts are compared in order, and the first part that differs decides:
		// lower locally returns true. For example, "1.2.3" against "1.2.4" is lower. Null input, or
		// all parts equal, gives false.
		if(localVersion != null && serverVersion != null){
			String[] local = localVersion.split("\\.");
			String[] server = serverVersion.split("\\.");
			for (int iter = 0; iter < local.length && iter < server.length; iter++) {
				int lVersion = Integer.parseInt(local[iter]);
				int sVersion = Integer.parseInt(server[iter]);
				if((iter == 0 && lVersion < sVersion) || (iter == 1 && lVersion < sVersion) || (iter == 2 && lVersion < sVersion)){
					return true;
				}
				if(lVersion > sVersion){
					return false;
				}
			}
		}
		return false;
	}
	
}

package com.ibm.appscan.common.utils;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.Messages;
import com.ibm.appscan.common.SaaSConstants;
import com.ibm.appscan.common.http.HttpClient;
import com.ibm.appscan.common.http.HttpResponse;
import com.ibm.appscan.common.logging.Message;
import com.ibm.security.annotation.SuppressSecurityTrace;

import javax.net.ssl.SSLHandshakeException;

import org.apache.commons.json.JSONArtifact;
import org.apache.commons.json.JSONObject;

public class VersionUtil implements SaaSConstants{

	public static final String FAKE_OS = "FakeOS";
	public static final int VERSION_MATCH = 0;
	public static final int BUILD_NUMBER_MISMATCH = 1;
	public static final int MINOR_MISMATCH = 2;
	public static final int MAJOR_MISMATCH = 3;
	private static final String WINDOWS = "win";
	private static final String MAC = "mac";
	private static final String LINUX = "linux";

	private static final String META = "&meta=true"; 
	protected static final String SACU_URL_EV = "SACLIENTUTIL_DOWNLOAD_URL"; //When set, this URL is used instead of the default download URL
	private static final String SACU_VER_EV = "SACLIENTUTIL_DOWNLOAD_VERSION"; //When set, this version is used instead of querying the server

	/**
	 * Return true if the locally installed version is the latest version 
	 * @return
	 */
	
	public static boolean usingLatest() {
		String localVersion = getLocalToolsVersion();
		return isLatest(localVersion);
	}

	/**
	 * Return true if the localVersion is the latest version
	 * @param localVersion
	 * @return
	 */
	public static boolean isLatest(String localVersion) {
		String serverVersion = getServerToolsVersion();
		return compare(localVersion, serverVersion) == VERSION_MATCH;
	}
	
	/**
	 * Return true if the current version is lower to latest version
	 * @return
	 */
	public static boolean isLower() {
		String localVersion = getLocalToolsVersion();
		String serverVersion = getServerToolsVersion();
		return isLower(localVersion, serverVersion);
	}
	
	/**
	 * Compare locally installed version with latest version
	 * @param localVersion
	 * @return VERSION_MATCH         (0) = version matches latest
	 *         BUILD_NUMBER_MISMATCH (1) = only build number does not match latest
	 *         MINOR_MISMATCH        (2) = minor build number does not match latest
	 *         MAJOR_MISMATCH        (3) = major build number does not match latest
	 */
	public static int compareWithLatest(String localVersion) {
		String serverVersion = getServerToolsVersion();
		return compare(localVersion, serverVersion);
	}
	
	/**
	 * Get version of the locally installed tools
	 * @return
	 */
	public static String getLocalToolsVersion() {
		return CommonCore.class.getPackage().getImplementationVersion();
	}

	/**
	 * Get version of the latest/supported tools version
	 * @return
	 */
	public static String getServerToolsVersion() {
		//If there is an environment variable with the version value, don't query the server
		String versionEV = System.getenv(SACU_VER_EV);
        if (versionEV != null) return versionEV;
        
		String downloadURL = getUtilityDownloadURL();
		return fetchServerVersion(downloadURL);
	}
	
	@SuppressSecurityTrace
	protected static String fetchServerVersion(String downloadURL){
		String version = null;

		try {
			// accept possibleSSL
			if (SystemUtil.shouldAcceptSSL()|| SystemUtil.isDevelopment()) {
				ConnectionHelper.bypassSSL();
			}
			
			HttpClient httpClient = new HttpClient();
			HttpResponse response = httpClient.get(downloadURL + META, null, null);
			
			if (response.isSuccess()){
				JSONArtifact responseContent = response.getResponseBodyAsJSON();
				
				if (responseContent != null){
					JSONObject object = (JSONObject)responseContent;
					
					if (object.keySet().contains("VersionNumber"))
						version = object.getString("VersionNumber");
				}
			}
		} catch (SSLHandshakeException e) {
			CommonCore.getLogManager().log(new Message(Message.ERROR, Messages.getMessage("err.ssl", WebServiceUtil.getServer())));
			CommonCore.getIOConsole().println(Messages.getMessage("err.ssl",  WebServiceUtil.getServer()));
		} catch (Exception e) {
			// if something fails, we simply go on and don't notify the user about a new version
			CommonCore.getLogManager().log(new Message(Message.WARNING, Messages.getMessage("err.server.version.check", WebServiceUtil.getServer())));
			CommonCore.getLogManager().log(new Message(e));
		}
		
		return version;
		
	}

    @SuppressSecurityTrace
    public static String getMainVersion(){
        String url = null;
        String version = "1.0";//default version for asoc
        try {
            // accept possibleSSL
            if (SystemUtil.shouldAcceptSSL()|| SystemUtil.isDevelopment()) {
                ConnectionHelper.bypassSSL();
            }
            url = ServerUtil.getSettingServerUrl() + "/assets/versions.json";

            HttpClient httpClient = new HttpClient();
            HttpResponse response = httpClient.get(url, null, null);

            if (response.isSuccess()){
                JSONArtifact responseContent = response.getResponseBodyAsJSON();

                if (responseContent != null){
                    JSONObject object = (JSONObject)responseContent;

                    if (object.keySet().contains("MainVersion"))
                        version = object.getString("MainVersion");
                }
            }
        } catch (SSLHandshakeException e) {
            CommonCore.getLogManager().log(new Message(Message.ERROR, Messages.getMessage("err.ssl", WebServiceUtil.getServer())));
            CommonCore.getIOConsole().println(Messages.getMessage("err.ssl",  WebServiceUtil.getServer()));
        } catch (Exception e) {
            CommonCore.getLogManager().log(new Message(Message.WARNING, Messages.getMessage("err.server.version.check", WebServiceUtil.getServer())));
            CommonCore.getLogManager().log(new Message(e));
        }

        return version;
    }
    
    public static String getEnvName() {
    	String version = getMainVersion();
    	if("1.0".equals(version)) {
    		return "ASoC";//1.0 means asoc
    	}
    	String finalVersion = version.split("-")[0];
    	return "360"+"/"+finalVersion;
    }

    public static String replaceEnvPath(String message) {
		return message.replace("/appscan/ASoC/", "/appscan/"+getEnvName()+"/");
	}

	private static String getOS(){
		if (SystemUtil.isPropertySet(FAKE_OS)) return System.getProperty(FAKE_OS);
		if (SystemUtil.isWindows()) return WINDOWS;
		if (SystemUtil.isMac()) return MAC;
		return LINUX;
	}
	
	public static String getUtilityDownloadURL(){
		String url = System.getenv(SACU_URL_EV); 
        if (url == null) 
        	url = WebServiceUtil.getServer() + "/api/v4/Tools/SAClientUtilByType" + '?' + "toolType" + '=' + getOS();
		return url;
	}

	
	/**
	 * This method is package level for the purpose of unit testing
	 * @param localVersion
	 * @param serverVersion
	 * @return
	 */
	static int compare(String localVersion, String serverVersion) {
		int returnValue = VERSION_MATCH;//ok, matches
		
		if (localVersion != null && serverVersion != null) {
			String[] local = localVersion.split("\\."); 
			String[] server = serverVersion.split("\\.");

			try{
				//for now the last 0,1,2 literal is hardcoded
				for (int iter = 0; iter < local.length && iter < server.length; iter++) {
					int lVersion = Integer.parseInt(local[iter]);
					int sVersion = Integer.parseInt(server[iter]);
	
					if (iter == 0 && lVersion < sVersion) return MAJOR_MISMATCH;
					if (iter == 0 && lVersion > sVersion) break;
					if (iter == 1 && lVersion != sVersion) return MINOR_MISMATCH;
					if (iter == 2 && lVersion != sVersion) return BUILD_NUMBER_MISMATCH;
				}
			}
			catch(NumberFormatException e) {
				CommonCore.getLogManager().log(new Message(Message.WARNING, Messages.getMessage("err.local.version.check")));
			}
		}
		
		return returnValue;
	}

	static boolean isLower(String currentVersion, String latestVersion) {
		if(currentVersion == null || latestVersion==null) {
			return false;
		}
	
		String[] local = currentVersion.split("\\."); 
		String[] server = latestVersion.split("\\.");
		for (int iter = 0; iter < local.length && iter < server.length; iter++) {
			int lVersion = Integer.parseInt(local[iter]);
			int sVersion = Integer.parseInt(server[iter]);
	
			if (iter == 0 && lVersion < sVersion) return true;
			if (iter == 1 && lVersion < sVersion) return true;
			if (iter == 2 && lVersion < sVersion) return true;
			// a higher leading part makes the whole version higher
			if (lVersion > sVersion) return false;
		}
		return false;
	}
}

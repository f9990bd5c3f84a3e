/*
 * Reports the client utility version that the server offers and whether an installed version
 * matches it. The download URL comes from an environment override, or else from the server address
 * plus an OS-specific tool type.
 */
package com.ibm.appscan.common.utils;

import com.ibm.security.annotation.SuppressSecurityTrace;

/**
 * Utilities to retrieve version information for SCA server tools (Client Utility).
 */
public class SCAVersionUtil extends VersionUtil {

	private static final String WINDOWS = "winSca";
	private static final String MAC = "macSca";
	private static final String LINUX = "linuxSca";	
	
	private static String getOS(){
		// When the FakeOS system property is set, its value replaces the detected OS value in the
		// URL.
		if(SystemUtil.isPropertySet("FakeOS")){
			return System.getProperty("FakeOS");
		}else{
			if(SystemUtil.isWindows()){
				return WINDOWS;
			}else if(SystemUtil.isMac()){
				return MAC;
			}else{
				return LINUX;
			}				
		}
	}
	
	/**
	 * Get the client utility version available from the server.
	 * @return the server's client utility version.
	 */
	@SuppressSecurityTrace
    public static String getSCAServerToolsVersion()
    {
        return fetchServerVersion(getSCAUtilityDownloadURL());
    }
    
	/**
	 * Determine whether the client utility version installed is the latest version.
	 * @param localVersion the installed version
	 * @return true if the installed version is the same as the latest version.
	 */
    public static boolean isSCALatest(String localVersion){        	
    	String serverVersion = getSCAServerToolsVersion();
    	// Any nonzero result from compare, in either direction, makes this false.
    	return (compare(localVersion, serverVersion) == 0);
    }
    
    /**
     * Returns the URL to download the client utility
     * @return client utility download URL
     */
    public static String getSCAUtilityDownloadURL() {
      String url = System.getenv("SACLIENTUTIL_DOWNLOAD_URL");
      // When the environment variable is set, its value is used as it is, and no toolType query is
      // added.
      if (url == null) {
        url = WebServiceUtil.getServer() + "/api/v4/Tools/SAClientUtilByType" + "?toolType=" + getOS();
      }
      return url;
	}	
}

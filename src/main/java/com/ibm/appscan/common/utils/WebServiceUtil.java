package com.ibm.appscan.common.utils;

import com.ibm.appscan.common.SaaSConstants;

import java.util.regex.Pattern;

/**
 * AppScan Common core WebService utility.
 *
 */
public class WebServiceUtil implements SaaSConstants{

	private static final String PROP_V2_API = "V2_API"; //$NON-NLS-1$
	/**
	 * This is applied to one character at a time. Letters, digits and space characters are
	 * accepted before it is consulted.
	 */
	private static final String INVALID_CHAR_REGEX = "^[()._ -]+$"; // special characters allowed apart from letters and digits //$NON-NLS-1$
	
	/**
	 * Gets the api environment
	 * 
	 * @return the api environment
	 */
	public static String getApiEnv() {
		if(SystemUtil.isDevelopment())
			return "Local"; //$NON-NLS-1$
		else{
			// The environment follows getServer, so an external server under .bluemix.net switches
			// every API path to BlueMix.
			if(getServer().contains(".bluemix.net"))
				return "BlueMix"; //$NON-NLS-1$
			return "SCX"; //$NON-NLS-1$
		}
	}

	/**
	 * Gets the BlueMix server
	 * 
	 * @return the BlueMix server
	 */
	public static String getBlueMixServer() {
		// In any other environment, including Local, a fixed host is returned.
		if(!getApiEnv().equals("BlueMix")) //$NON-NLS-1$
			return "https://appscan.bluemix.net"; //$NON-NLS-1$
		else
			return getServer();
	}
	
	/**
	 * Gets the SCX server
	 * 
	 * @return the SCX server
	 */
	public static String getSCXServer() {
		if(!getApiEnv().equals("SCX")) //$NON-NLS-1$
			return "https://appscan.ibmcloud.com"; //$NON-NLS-1$
		else
			return getServer();
	}

	/**
	 * Gets the server endpoint. Gets the value depending on the mode:
	 * external:if SystemUtil.getExternalServer() null returns default
	 * external AppScanOnline endpoint, else return the property.
	 * development: returns SystemUtil.getInternalServer()
	 * 
	 * @return the server endpoint
	 */
	public static String getServer() {
		String server = null;
		if(SystemUtil.isDevelopment())
			server = SystemUtil.getInternalServer();
		else{
			//external
			server = SystemUtil.getExternalServer() == null ? "https://appscan.ibmcloud.com" : SystemUtil.getExternalServer(); //$NON-NLS-1$
		}

		// Exactly one trailing slash is removed, so paths such as "/api/..." can be appended
		// without a double slash.
		return server.endsWith("/") ? server.substring(0, server.length() - 1) : server; //$NON-NLS-1$
	}

	/**
	 * Gets the server endpoint for the given user. Every user is served by the same endpoint.
	 * 
	 * @param username the user name or key id
	 * @return the server endpoint, as {@link #getServer()}
	 */
	public static String getServer(String username) {
		return getServer();
	}

	/**
	 * Gets whether to use the V2 APIs.
	 * 
	 * @return always <code>true</code>.
	 */
	public static boolean isV2APIs(){		
		return true;
	}
	
	/**
	 * Checks if a file name is valid 
	 * 
	 * @param filename: The file name to validate
	 * @return true if filename is valid and false otherwise
	 */
	public static boolean isValidFilename(String filename){
		// A null name throws, and an empty name is valid.
		for(int iter = 0; iter<filename.length(); iter++){
			char c = filename.charAt(iter);
			if(!Character.isSpaceChar(c) && !Character.isLetterOrDigit(c)){
				if(!Pattern.matches(INVALID_CHAR_REGEX, c+"") ){ //$NON-NLS-1$
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Removes invalid characters from the file name
	 * 
	 * @param filename
	 * @return The filename without invalid characters
	 */
	public static String getValidFilename(String filename){
		StringBuilder builder = new StringBuilder();
		// Characters that fail the check are dropped, not replaced. For example, "a/b:c.txt"
		// becomes "abc.txt".
		for(int iter = 0; iter<filename.length(); iter++){
			char c = filename.charAt(iter);
			if(Character.isSpaceChar(c) || Character.isLetterOrDigit(c) ){
				builder.append(c);
			}else if(Pattern.matches(INVALID_CHAR_REGEX, c+"")){ //$NON-NLS-1$
				builder.append(c);
			}
		}
		return builder.toString();
	}
}

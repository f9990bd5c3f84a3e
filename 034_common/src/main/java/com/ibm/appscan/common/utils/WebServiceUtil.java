package com.ibm.appscan.common.utils;

import com.ibm.appscan.common.SaaSConstants;

import java.util.regex.Pattern;

public class WebServiceUtil implements SaaSConstants
{
	
	/**
	 * The pattern is applied to one character at a time, so it accepts exactly "(", ")", ".", "_",
	 * space and "-".
	 */
	private static final String INVALID_CHAR_REGEX = "^[()._ -]+$";
	private static final String PROP_V2_API = "V2_API";
	
	
	/**
	 * Returns "Local" in development mode, "BlueMix" when the server contains ".bluemix.net", and
	 * otherwise "SCX". The value becomes a path segment of API URLs.
	 */
	public static String getApiEnv(){
		if (SystemUtil.isDevelopment())
			return "Local";
		if (getServer().contains(".bluemix.net"))
			return "BlueMix";
		return "SCX";
	}
	
	public static String getBlueMixServer(){
		if (!getApiEnv().equals("BlueMix"))
			return "https://appscan.bluemix.net";
		return getServer();
	}
	
	public static String getSCXServer() {
		if (!getApiEnv().equals("SCX"))
			return "https://appscan.ibmcloud.com" ;  
		return getServer();
	}
	public static String getServer() {
		String server = null;
		if (SystemUtil.isDevelopment()){
			server =  SystemUtil.getInternalServer();
		} else {
			server = SystemUtil.getExternalServer() == null ?
					"https://appscan.ibmcloud.com" : 
					SystemUtil.getExternalServer();
		}
		
		// Remove the trailing slash //
		return server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
	}
	
	/**
	 * Checks for the v2 APIs
	 * @return always true
	 */
	public static boolean isV2APIs(){
		return true;
	}
	
	/**
	 * Return true if the specified file name does not contain any invalid characters
	 * @param filename the file name to check
	 * @return true if valid, false otherwise
	 */
	public static boolean isValidFilename(String filename) {
		for(int i = 0; i < filename.length(); i++) {
			char c = filename.charAt(i);
			// Check on valid character //
			if(!Character.isSpaceChar(c) && !Character.isLetterOrDigit(c) && !Pattern.matches(INVALID_CHAR_REGEX, c + "")) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Accepts a file name and removes invalid characters
	 * @param filename the file name to check
	 * @return the correct file name
	 */
	public static String getValidFilename(String filename) {
		// Letters and digits in any script are kept, not only ASCII, e.g. "a:b?.txt" becomes
		// "ab.txt". A null filename throws NullPointerException.
		StringBuilder builder = new StringBuilder();
		for(int i = 0; i < filename.length(); i++) {
			char c = filename.charAt(i);
			// Check on valid character //
			if(Character.isSpaceChar(c) || Character.isLetterOrDigit(c) || Pattern.matches(INVALID_CHAR_REGEX, c + "")) {
				builder.append(c);
			}
		}
		return builder.toString();
	}
	
}

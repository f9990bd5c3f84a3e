/*
 * Names the JSON keys read from scan manager responses, plus one system property; Application,
 * ApplicationManager and ScanInstance implement this interface to use them unqualified.
 */
package com.ibm.appscan.scans;

public interface IResourceConstants {
	public static final String JSON_NAME = "Name";
	public static final String JSON_START = "StartTime";
	public static final String JSON_END = "EndTime";
	public static final String JSON_STATUS = "Status";
	public static final String JSON_MESSAGE = "Message";
	public static final String JSON_HIGH = "High";
	public static final String JSON_MEDIUM = "Medium";
	public static final String JSON_LOW = "Low";
	public static final String JSON_RESULT = "Result";
	public static final String JSON_XML = "Assessment";
	public static final String JSON_HTML = "Report";
	/**
	 * Application objects use lowercase "id"; scan objects use the capitalized JSON_SCAN_ID.
	 */
	public static final String JSON_ID = "id";
	public static final String JSON_LABEL = "label";
	public static final String JSON_APP_ID = "AppId";
	public static final String JSON_APP_NAME = "AppName";
	public static final String JSON_SCAN_ID = "Id";
	/**
	 * ServiceStarter reads this property, falling back to the product root plus "wlp".
	 */
	public static final String WLP_INSTALL_DIR = "wlp.install.dir";
}

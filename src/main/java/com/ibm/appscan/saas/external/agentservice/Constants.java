/*
 * Holds the shared property names, file locations and defaults for the agent's settings: the
 * automation server, the outgoing and internal proxies, SSL bypass and the web service address.
 * The File constants are relative paths, so they resolve against the process working directory.
 * The default ports are strings, not numbers, so callers must parse them before using them as
 * ports.
 */
package com.ibm.appscan.saas.external.agentservice;

import java.io.File;

public class Constants
{
	public static final String TOKEN = "token";
	
	public static final String PRESENCE_KEY_FILE_NAME = "AppScanPresence.key";
        
	public static final File USER_CONFIG_FILE = new File("config.properties"); //$NON-NLS-1$
        
	public static final String PRIVATE_SITE_SERVER_ENABLED = "privateSiteServerEnabled";
	/**
	 * The key text uses proxy wording while the constant says automation, so always look the value
	 * up through this constant.
	 */
	public static final String AUTOMATION_SERVER_ENABLED = "proxyServerEnabled";
	public static final String AUTOMATION_SERVER_PORT = "proxyServerPort";
        
	public static final String OUTGOING_PROXY_HOST = "outgoingProxyHost";
	public static final String OUTGOING_PROXY_PORT = "outgoingProxyPort";
	public static final String OUTGOING_PROXY_USERNAME = "outgoingProxyUsername";
	public static final String OUTGOING_PROXY_PASSWORD = "outgoingProxyPassword";
        
	public static final String INTERNAL_PROXY_HOST = "internalProxyHost";
	public static final String INTERNAL_PROXY_PORT = "internalProxyPort";
	public static final String INTERNAL_PROXY_USERNAME = "internalProxyUsername";
	public static final String INTERNAL_PROXY_PASSWORD = "internalProxyPassword";
        
	public static final String DEFAULT_DAST_AUTOMATION_SERVER_PORT = "8383";
	public static final String DEFAULT_PROXY_PORT = "8080";

	public static final File HIDDEN_CONFIG_FILE = new File("hidden.properties"); //$NON-NLS-1$
	public static final String BYPASS_SSL = "bypassSSL";
        
       //web service URLs
	public static final String WEB_SERVICE_HOST = "webServiceHost";
	public static final String WEB_SERVICE_MANAGEMENT = "webServiceManagement";
	public static final String DEFAULT_WEB_SERVICE_HOST = "https://appscan.bluemix.net/"; //$NON-NLS-1$
	/**
	 * A relative path with a WSDL query, not a full URL, and separate from the host default above.
	 */
	public static final String DEFAULT_WEB_SERVICE_MANAGEMENT = "ExternalServices/ScanningService.svc?wsdl"; //$NON-NLS-1$
}

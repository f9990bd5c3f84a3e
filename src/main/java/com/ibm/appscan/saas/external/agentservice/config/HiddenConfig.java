/*
 * Loads optional overrides for the web service host, the service management path and an SSL bypass
 * flag from a properties file. The constructor does all the work, and the getters only read the
 * resulting fields. A missing or unreadable file leaves every field at its default, and a readable
 * file overrides only the keys it contains.
 */
package com.ibm.appscan.saas.external.agentservice.config;

import com.ibm.android.analyzer.common.Log;
import com.ibm.appscan.saas.external.agentservice.Constants;
import com.ibm.appscan.saas.external.agentservice.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class HiddenConfig {
	private static final String TAG = HiddenConfig.class.getSimpleName();

	String webServiceHost = Constants.DEFAULT_WEB_SERVICE_HOST;
	String webServiceManagement = "ExternalServices/ScanningService.svc?wsdl";
	boolean bypassSSL = false;
	
	public HiddenConfig(File propsFile) {
		if (!propsFile.exists()) {
			Log.t(TAG, "No hidden config found. Using default settings.");
			return;
		}
		Log.t(TAG, "Using hidden config file "+propsFile);

		Properties prop = new Properties();
		try (InputStream is = new FileInputStream(propsFile)) {
			prop.load(is);
		} catch (Exception e) {
			Log.e(TAG, "Error reading proxy properties file", e);
			return;
		}
		
		Utils.logProperties("Hidden Config:", prop);

		webServiceHost = prop.getProperty("webServiceHost", webServiceHost).trim();
		webServiceManagement = prop.getProperty("webServiceManagement", webServiceManagement).trim();
		// Only the text true, in any case, enables the bypass; other values such as yes give
		// false.
		bypassSSL = Boolean.parseBoolean(prop.getProperty("bypassSSL", String.valueOf(bypassSSL)).trim());
	}

	public String getWebServiceHost() {
		return webServiceHost;
	}

	public String getWebServiceManagement() {
		return webServiceManagement;
	}

	public boolean isBypassSSL() {
		return bypassSSL;
	}
}

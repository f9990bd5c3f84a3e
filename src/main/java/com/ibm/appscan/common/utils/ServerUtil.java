/*
 * Picks the server address either from WebServiceUtil or from a ServerUrl setting in the
 * configuration, and tells whether the API environment is BlueMix.
 */
package com.ibm.appscan.common.utils;

import com.ibm.appscan.common.CommonCore;

/**
 * Which cloud server this client talks to.
 */
public class ServerUtil {

	/** The setting that names the server in the config directory. */
	private static final String SERVER_URL_SETTING = "ServerUrl"; //$NON-NLS-1$

	/**
	 * @return the server's address, without a trailing slash
	 */
	public static String getServerUrl() {
		return WebServiceUtil.getServer();
	}

	/**
	 * @return the server named by the ServerUrl setting, else {@link #getServerUrl()}
	 */
	public static String getSettingServerUrl() {
		String url = CommonCore.getConfiguration().getSettingValue(SERVER_URL_SETTING);
		if (url == null || url.isEmpty())
			return getServerUrl();
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url; //$NON-NLS-1$
	}

	/**
	 * @return whether the server is a BlueMix one
	 */
	public static boolean useBlueMix() {
		// The comparison is exact and case-sensitive, and a null environment gives false.
		return "BlueMix".equals(WebServiceUtil.getApiEnv()); //$NON-NLS-1$
	}
}

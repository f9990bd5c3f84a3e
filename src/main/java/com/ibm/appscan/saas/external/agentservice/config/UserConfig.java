/*
 * Reads proxy and server settings once, in the constructor, from an optional user properties file,
 * and exposes them through getters. The outgoing and internal proxies each have a host, a port and
 * optional credentials. The has-methods report a proxy as set when its host is non-blank, and as
 * authenticated when both its username and password are. String values are trimmed and stay null
 * when their key is absent, while ports and flags fall back to fixed defaults.
 */
package com.ibm.appscan.saas.external.agentservice.config;

import com.ibm.android.analyzer.common.Log;
import com.ibm.android.analyzer.common.utils.StringUtils;
import com.ibm.appscan.saas.external.agentservice.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class UserConfig {
	private static final String TAG = UserConfig.class.getSimpleName();

	private String outgoingProxyHost;
	private int outgoingProxyPort = 8080;
	private String outgoingProxyUsername;
	private String outgoingProxyPassword;
	private String internalProxyHost;
	private int internalProxyPort = 8080;
	private String internalProxyUsername;
	private String internalProxyPassword;
	
	private boolean privateSiteScanningEnabled = true;
	private boolean dastAutomationEnabled;
	private int dastAutomationServerPort = 8383;
	
	/**
	 * If the file is missing or unreadable, fields keep the defaults used below for absent keys:
	 * null strings, ports 8080 and 8383, private site scanning on and automation off.
	 */
	public UserConfig(File propsFile) {
		if (!propsFile.exists()) {
			Log.t(TAG, "No user properties file found. Using default settings.");
			return;
		}
		Log.t(TAG, "Using user properties file "+propsFile);

		Properties prop = new Properties();
		try (InputStream is = new FileInputStream(propsFile)) {
			prop.load(is);
		} catch (Exception e) {
			Log.e(TAG, "Error reading user properties file", e);
			return;
		}
		
		Utils.logProperties("User Config:", prop);

		// Trimming happens once here, so a whitespace-only value becomes an empty string, which
		// the has-methods treat like an absent one.
		outgoingProxyHost = trim(prop.getProperty("outgoingProxyHost"));
		// An absent or empty port takes the default. A non-numeric port throws
		// NumberFormatException out of the constructor.
		outgoingProxyPort = parsePort(prop.getProperty("outgoingProxyPort"), "8080");
		outgoingProxyUsername = trim(prop.getProperty("outgoingProxyUsername"));
		outgoingProxyPassword = trim(prop.getProperty("outgoingProxyPassword"));
		
		internalProxyHost = trim(prop.getProperty("internalProxyHost"));
		internalProxyPort = parsePort(prop.getProperty("internalProxyPort"), "8080");
		internalProxyUsername = trim(prop.getProperty("internalProxyUsername"));
		internalProxyPassword = trim(prop.getProperty("internalProxyPassword"));
		
		// The file key privateSiteServerEnabled feeds this field; parseBoolean counts only true,
		// in any case, so a value like yes turns scanning off.
		privateSiteScanningEnabled = Boolean.parseBoolean(trim(prop.getProperty("privateSiteServerEnabled", String.valueOf(true))));
		// The proxyServerEnabled key controls DAST automation, and its port comes from
		// proxyServerPort; an absent key means disabled.
		dastAutomationEnabled = Boolean.parseBoolean(trim(prop.getProperty("proxyServerEnabled", String.valueOf(false))));
		dastAutomationServerPort = parsePort(prop.getProperty("proxyServerPort"), "8383");
	}
	
	/**
	 * Passes null through unchanged, so absent string keys leave their fields null instead of
	 * throwing.
	 */
	private static String trim(String s) {
		return s == null ? s : s.trim();
	}

	/**
	 * Null or blank input uses defaultPort; otherwise the trimmed text is parsed, so " 9090 "
	 * gives 9090 and "" gives 8080 when the default is "8080".
	 */
	private static int parsePort(String s, String defaultPort) {
		return Integer.parseInt(StringUtils.isNullOrWhitespace(s) ? defaultPort : s.trim());
	}
	
	public String getOutgoingProxyHost() {
		return outgoingProxyHost;
	}

	public int getOutgoingProxyPort() {
		return outgoingProxyPort;
	}

	public String getOutgoingProxyUsername() {
		return outgoingProxyUsername;
	}

	public String getOutgoingProxyPassword() {
		return outgoingProxyPassword;
	}

	public String getInternalProxyHost() {
		return internalProxyHost;
	}

	public int getInternalProxyPort() {
		return internalProxyPort;
	}

	public String getInternalProxyUsername() {
		return internalProxyUsername;
	}

	public String getInternalProxyPassword() {
		return internalProxyPassword;
	}

	public boolean isPrivateSiteScanningEnabled() {
		return privateSiteScanningEnabled;
	}

	public boolean isDastAutomationEnabled() {
		return dastAutomationEnabled;
	}

	public int getDastAutomationServerPort() {
		return dastAutomationServerPort;
	}

	public boolean hasOutgoingProxy() {
		return !StringUtils.isNullOrWhitespace(getOutgoingProxyHost());
	}
	
	/**
	 * Both credentials must be non-blank; a username with no password yields false.
	 */
	public boolean hasOutgoingProxyAuthentication() {
		return !StringUtils.isNullOrWhitespace(getOutgoingProxyUsername())
				&& !StringUtils.isNullOrWhitespace(getOutgoingProxyPassword());
	}
	
	public boolean hasInternalProxy() {
		return !StringUtils.isNullOrWhitespace(getInternalProxyHost());
	}
	
	/**
	 * Like the outgoing check, this requires both values to be non-blank, and either one alone
	 * gives false.
	 */
	public boolean hasInternalProxyAuthentication() {
		return !StringUtils.isNullOrWhitespace(getInternalProxyUsername())
				&& !StringUtils.isNullOrWhitespace(getInternalProxyPassword());
	}
}

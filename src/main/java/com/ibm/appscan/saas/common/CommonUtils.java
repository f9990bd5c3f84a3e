/*
 * Static helpers that probe the local machine and runtime: the first IPv4 address of an active
 * interface, that interface's MAC address, the host name, and version strings from jar manifests.
 * Each probe logs failures and returns a fixed fallback instead of throwing. The host name probe
 * falls back to the hostname command and then to the IP address. logConfig and logProperties dump
 * settings to the log. init sets TLS and connection timeouts as system properties, starts logging
 * and then requires FIPS mode.
 */
package com.ibm.appscan.saas.common;

import com.ibm.analyzer.common.utils.EncryptionUtils;
import com.ibm.analyzer.common.utils.FIPSDisabledException;
import com.ibm.android.analyzer.common.Log;
import com.ibm.android.analyzer.common.utils.Environment;
import com.ibm.android.analyzer.common.utils.ProcessUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.jar.Attributes;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

public class CommonUtils {

	/**
	 * Returned by getIPAddress on any failure; getHostName compares against it to tell a real
	 * address from the fallback.
	 */
	public static final String UNKNOWN_IP_ADDRESS = "0.0.0.0";
	/**
	 * Milliseconds, so both connection timeouts set in init are 30 seconds.
	 */
	private static final String URL_CONNECTION_TIMEOUT = "30000";

	private static final String TAG = CommonUtils.class.getSimpleName();

	public static String getIPAddress() {
		return getIPAddress(null);
	}
	
	/**
	 * The comparator orders candidate addresses before the first is taken; null keeps the
	 * interface enumeration order.
	 */
	public static String getIPAddress(Comparator<InetAddress> comparator) {
		String ret;
		try {
			InetAddress ip = getIpAddress(comparator);
			Log.i(TAG, "IP Address is: " + ip);
			// When no address was found, ip is null and this call throws, so the result becomes
			// UNKNOWN_IP_ADDRESS.
			ret = ip.getHostAddress();
		} catch (Exception e) {
			Log.e(TAG, "Failed getting ip address", e);
			ret = UNKNOWN_IP_ADDRESS;
		}
		return ret;
	}

	/**
	 * Collects IPv4 addresses of interfaces that are up and returns the first after optional
	 * sorting; with none found, get(0) throws and null is returned.
	 */
	private static InetAddress getIpAddress(Comparator<InetAddress> comparator) {
		InetAddress ret = null;
		try {
			List<InetAddress> addrList = new ArrayList<InetAddress>();
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface networkInterface = en.nextElement();
				if (networkInterface.isUp()) {
					for (Enumeration<InetAddress> addressEnumeration = networkInterface
							.getInetAddresses(); addressEnumeration
							.hasMoreElements();) {
						InetAddress address = addressEnumeration.nextElement();
						if (address instanceof Inet4Address) {
							addrList.add(address);
						}
					}
				}
			}
			if (comparator != null) {
				Collections.sort(addrList, comparator);
			}
			ret = addrList.get(0);
		} catch (Exception e) {
			Log.e(TAG, "Failed getting ip address", e);
		}
		return ret;
	}

	public static String getMacAddress() {
		return getMacAddress(null);
	}
	
	public static String getMacAddress(Comparator<InetAddress> comparator) {
		String ret;
		try {
			InetAddress ipAddress = getIpAddress(comparator);
			NetworkInterface networkInterface = NetworkInterface
					.getByInetAddress(ipAddress);
			byte[] mac = networkInterface.getHardwareAddress();

			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < mac.length; i++) {
				// Each byte prints as two uppercase hex digits with hyphens between, so bytes
				// 0x0A, 0x1B, 0xFF give "0A-1B-FF"; negative bytes print as their unsigned value.
				sb.append(String.format("%02X%s", mac[i],
						(i < mac.length - 1) ? "-" : ""));
			}
			ret = sb.toString();
			Log.i(TAG, "Mac address is: " + ret);
		} catch (Exception e) {
			Log.e(TAG, "Failed getting MAC address", e);
			// Any exception, including one caused by a null address from getIpAddress, yields this
			// fallback.
			ret = "00-00-00-00";
		}
		return ret;
	}

	/**
	 * Tries the resolver's local host name, then the hostname command with a one-minute timeout,
	 * then the IP address, and finally the literal Unknown; the comparator only matters at the IP
	 * step.
	 */
	public static String getHostName(Comparator<InetAddress> ipAddressComparator) {
		String ret;
		try {
			String hostname = InetAddress.getLocalHost().getHostName();
			Log.i(TAG, "Hostname is: " + hostname);
			ret = hostname;
		} catch (UnknownHostException e) {
			Log.e(TAG, "Failed getting hostname", e);
			try {
				Process process = ProcessUtils.startProcess(Arrays
						.asList(new String[] { "hostname" }));
				String output = ProcessUtils.readProcessOutput(process,
						(int) TimeUnit.MINUTES.toMillis(1L)).trim();
				if (output.isEmpty()) {
					Log.e(TAG, "Received empty output from hostname utility");
				}
				// Empty output is still returned; it is only logged.
				ret = output;
			} catch (IOException | TimeoutException | InterruptedException e1) {
				Log.e(TAG, "Failed executing hostname",
						e1);
				String ipAddress = getIPAddress(ipAddressComparator);
				if (!ipAddress.equals(CommonUtils.UNKNOWN_IP_ADDRESS)) {
					ret =  ipAddress;
				} else {
					ret =  "Unknown";
				}
			}
		}
		return ret;
	}

	public static String getJarVersion(String jarPath){
		JarInputStream jarStream = null;
		try {
			jarStream = new JarInputStream(new FileInputStream(jarPath));
			Manifest manifest = jarStream.getManifest();
			Attributes mainAttribs = manifest.getMainAttributes();
			// Null when the manifest lacks the attribute, and that null is returned rather than
			// the fallback.
			String version = mainAttribs.getValue("Implementation-Version");
			Log.i(TAG,String.format("Version read from jar file '%s' is %s",jarPath,version));
			return version;
		} catch (Exception e) {
			Log.e(TAG,String.format("Failed getting Jar version  for file '%s'", jarPath),e);
			// Any failure, such as a missing file or a jar with no manifest, returns the fixed
			// fallback version.
			return "9.9.999";
		} finally{
			// Close errors are swallowed so they cannot replace the version already chosen.
			if(jarStream != null){
				try {
					jarStream.close();
				} catch (IOException e) {}
			}
		}
	}
	
	public static String getCurrentVersion() {
		// Reads the version from the manifest of the jar that loaded this class; when none is
		// recorded, the same fallback as getJarVersion is used.
		String version = CommonUtils.class.getPackage()
				.getImplementationVersion();
		if (version == null || version.isEmpty()) {
			version = "9.9.999";
		}
		return version;
	}
	
	public static void logConfig(String message, AgentConfig agentConfig) {
		Log.i(TAG, message);
		for (Map.Entry<String, AgentConfig.AgentProperty<?>> entry : agentConfig.getAgentProperties()
				.entrySet()) {
			// Values go through getPropertyAsString, so list settings are logged as space-joined
			// text.
			Log.i(TAG, entry.getKey() + ": " + agentConfig.getPropertyAsString(entry.getKey()));
		}
	}
	
	public static void logProperties(String message, final Properties properties) {
		Log.i(TAG, message);
		for (Map.Entry<Object, Object> entry : properties.entrySet()) {
			Log.i(TAG, entry.getKey() + ": " + entry.getValue());
		}
	}

	public static void logExecutionInformation() {
		Log.i(TAG, "Service Version: " + getCurrentVersion());
		Log.i(TAG,String.format("OS name: %s; version: %s; arch: %s",java.lang.System.getProperty("os.name"),
				java.lang.System.getProperty("os.version"),java.lang.System.getProperty("os.arch")));
	}
	
	public static void init(int logFileSize, int logFileCount) throws FIPSDisabledException {
		// Force JVM to use the configured TLS protocol version
		System.setProperty("https.protocols", Environment.TLS_PROTOCOL_VERSION);
		// Set URL Connection Timeout
		System.setProperty("sun.net.client.defaultReadTimeout",
				URL_CONNECTION_TIMEOUT);
		System.setProperty("sun.net.client.defaultConnectTimeout",
				URL_CONNECTION_TIMEOUT);
		Log.init(".", "agent.%u.%g.log", true, logFileSize,
				logFileCount);
		EncryptionUtils.initFIPSMode();
		if (!EncryptionUtils.isFipsEnabled()) {
			// Refuse to run without FIPS mode
			throw new FIPSDisabledException("");
		}
	}
}

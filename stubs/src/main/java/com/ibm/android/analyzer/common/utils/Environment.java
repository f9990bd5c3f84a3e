// Stand-in for the runtime-environment helpers of the analyzer's shared library
// (com.ibm.android.analyzer.common.utils.Environment).
package com.ibm.android.analyzer.common.utils;

import java.io.File;

/**
 * Facts about the running platform and typed reads of system properties.
 */
public final class Environment {

	/**
	 * The TLS protocol version that HTTPS connections are held to.
	 */
	public static final String TLS_PROTOCOL_VERSION = "TLSv1.2"; //$NON-NLS-1$

	private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(); //$NON-NLS-1$ //$NON-NLS-2$

	private Environment() {
	}

	/**
	 * @return true on Windows
	 */
	public static boolean isWindows() {
		return OS_NAME.startsWith("windows"); //$NON-NLS-1$
	}

	/**
	 * @return true on Linux
	 */
	public static boolean isLinux() {
		return OS_NAME.startsWith("linux"); //$NON-NLS-1$
	}

	/**
	 * @return the path of the java launcher of the running runtime
	 */
	public static String getJavaExecutable() {
		return new File(new File(System.getProperty("java.home"), "bin"), isWindows() ? "java.exe" : "java").getAbsolutePath(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	/**
	 * @return the platform's null device, for discarding a process's output
	 */
	public static File getNullFile() {
		return new File(isWindows() ? "NUL" : "/dev/null"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @param name the system property
	 * @param defaultValue the value when the property is not set
	 * @return the property as a boolean
	 */
	public static boolean readBooleanProperty(String name, boolean defaultValue) {
		String value = System.getProperty(name);
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	/**
	 * @param name the system property
	 * @param defaultValue the value when the property is not set or not a number
	 * @return the property as an int
	 */
	public static int readIntProperty(String name, int defaultValue) {
		String value = System.getProperty(name);
		try {
			return value == null ? defaultValue : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}

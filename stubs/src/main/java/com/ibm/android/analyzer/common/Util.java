// Stand-in for the general helpers of the analyzer's shared library (com.ibm.android.analyzer.common.Util):
// only the system-information logging that the service updater calls.
package com.ibm.android.analyzer.common;

/**
 * General helpers.
 */
public final class Util {

	private static final String TAG = Util.class.getSimpleName();

	private Util() {
	}

	/**
	 * Logs the program's name and version with the Java runtime and the operating system it runs on.
	 * @param name the program's name
	 * @param version the program's version
	 */
	public static void logSystemInformation(String name, String version) {
		Log.i(TAG, name + " version " + version); //$NON-NLS-1$
		Log.i(TAG, String.format("Java: %s %s (%s)", System.getProperty("java.vendor"), //$NON-NLS-1$ //$NON-NLS-2$
				System.getProperty("java.runtime.version"), System.getProperty("java.home"))); //$NON-NLS-1$ //$NON-NLS-2$
		Log.i(TAG, String.format("OS name: %s; version: %s; arch: %s", System.getProperty("os.name"), //$NON-NLS-1$ //$NON-NLS-2$
				System.getProperty("os.version"), System.getProperty("os.arch"))); //$NON-NLS-1$ //$NON-NLS-2$
		Log.i(TAG, "Working directory: " + System.getProperty("user.dir")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}

/*
 * Runs as its own program and prints one "name=value" line per requested system property. It adds
 * a fallback for the boot class path on runtimes that no longer define it.
 */
package com.ibm.appscan.shared.utils;

import java.io.File;

/**
 * Helper program run on a chosen java executable: prints "name=value" for each system property
 * named on the command line, so that the caller learns the properties of that JDK.
 */
public class SystemPropertyRetriever {

	private static final String BOOT_CLASS_PATH = "sun.boot.class.path"; //$NON-NLS-1$

	/**
	 * Prints one line "name=value" per argument; an unset property prints "name=".
	 *
	 * @param args The system property names.
	 */
	public static void main(String[] args) {
		// Lines come out in argument order, and a name given twice prints twice.
		for (String name : args) {
			// The fallback applies only when the property is null and the name is exactly
			// sun.boot.class.path, so a runtime that sets it prints the real value. Otherwise the
			// value is the path java.home/lib/modules.
			String value = System.getProperty(name);
			// From Java 9 on there is no boot class path: the runtime image holds the platform classes.
			if (value == null && BOOT_CLASS_PATH.equals(name))
				value = new File(System.getProperty("java.home"), "lib" + File.separator + "modules").getPath(); //$NON-NLS-1$ //$NON-NLS-2$
			System.out.println(name + "=" + (value == null ? "" : value)); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}

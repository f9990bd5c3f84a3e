/*
 * Returns a group's extensions as an array by delegating to the file extension ExtensionHelper,
 * keeping that helper's order and its exception.
 */
package com.ibm.appscan.discovery.js.utils;

import com.ibm.appscan.file.extension.FileExtensionException;

import java.util.Set;

/**
 * Reads the extensions of the files that hold client-side JavaScript (scripts and HTML pages).
 */
public class ExtensionHelper {

	private ExtensionHelper() {
	}

	/**
	 * @param groupName the name of an extension group of the file extensions file, e.g. "javascript".
	 * @return the extensions of the group, without dots.
	 * @throws FileExtensionException if the file extensions file cannot be read.
	 */
	public static String[] getHTMLFileExtensions(String groupName) throws FileExtensionException {
		// The name is fully qualified because this class has the same simple name,
		// ExtensionHelper.
		Set<String> extensions = com.ibm.appscan.file.extension.ExtensionHelper.getFileExtensions(groupName);
		return extensions.toArray(new String[extensions.size()]);
	}
}

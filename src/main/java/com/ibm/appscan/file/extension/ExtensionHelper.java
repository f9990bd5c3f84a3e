/*
 * Looks up one group by name in a newly built ExtensionManager and copies the group's extension
 * strings into an insertion-ordered set.
 */
package com.ibm.appscan.file.extension;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Reads the extensions of a group from the default file extensions file.
 */
public class ExtensionHelper {

	private ExtensionHelper() {
	}

	/**
	 * Returns the extensions (without dots) of a group of the default file extensions file.
	 * 
	 * @param groupName the name of the group.
	 * @return the extensions of the group, empty if the file has no such group.
	 * @throws FileExtensionException if the file cannot be read.
	 */
	public static Set<String> getFileExtensions(String groupName) throws FileExtensionException {
		Set<String> extensions = new LinkedHashSet<String>();
		// A new ExtensionManager is built on every call, and no result is kept between calls.
		ExtensionGroup group = new ExtensionManager().getGroups().get(groupName);
		// An unknown group name gives an empty set, never null.
		if (group != null)
			extensions.addAll(group.getExtensions().keySet());
		return extensions;
	}
}

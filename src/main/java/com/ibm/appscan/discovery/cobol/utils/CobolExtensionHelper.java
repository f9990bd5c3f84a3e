/*
 * Each call builds a new ExtensionManager, fetches the named extension group from its group map,
 * and returns that group's extension keys as an array.
 */
package com.ibm.appscan.discovery.cobol.utils;

import com.ibm.appscan.file.extension.ExtensionGroup;
import com.ibm.appscan.file.extension.ExtensionManager;
import com.ibm.appscan.file.extension.FileExtensionException;

import java.util.Set;

public class CobolExtensionHelper {

	static public String[] getCobolFileExtensions(String groupName) throws FileExtensionException{
		ExtensionManager extMgr = new ExtensionManager();
		ExtensionGroup group = (ExtensionGroup) extMgr.getGroups().get(groupName);
		// Only the map keys are kept, and both COBOL callers match each key after a dot in the
		// lower-cased file name.
		Set<String> extKeys = group.getExtensions().keySet();
		return extKeys.toArray(new String[extKeys.size()]);
	}
}

// Stand-in for the scan target of the scanning SDK that the IDE plug-ins (041, 050) and the Visual
// Studio helper (064) hand to a scan manager: a file or folder and its build properties.
package com.hcl.appscan.sdk.scan;

import java.io.File;
import java.util.Map;

/**
 * Something to scan.
 */
public interface ITarget {

	/**
	 * @return the file or folder to scan.
	 */
	File getTargetFile();

	/**
	 * @return the build properties of the target (its build infos).
	 */
	Map<String, String> getProperties();
}

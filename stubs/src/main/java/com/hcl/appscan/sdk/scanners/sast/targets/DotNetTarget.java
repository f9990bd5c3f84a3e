// Stand-in for the .NET target of the scanning SDK that the Visual Studio helper (064) extends: an
// assembly or a folder of assemblies; its properties are the references and the framework version
// the subclass gives.
package com.hcl.appscan.sdk.scanners.sast.targets;

import java.util.HashMap;
import java.util.Map;

/**
 * A .NET target.
 */
public abstract class DotNetTarget extends DefaultTarget {

	/** Property of the ';'-separated references of the assemblies. */
	public static final String REFERENCES = "references"; //$NON-NLS-1$
	/** Property of the .NET framework version. */
	public static final String FRAMEWORK_VERSION = "framework_version"; //$NON-NLS-1$

	/**
	 * @return the ';'-separated references, or null.
	 */
	public abstract String getReferences();

	/**
	 * @return the framework version, or null.
	 */
	public abstract String getFrameworkVersion();

	/**
	 * @return the references and the framework version, those that are set.
	 */
	@Override
	public Map<String, String> getProperties() {
		Map<String, String> properties = new HashMap<String, String>();
		put(properties, REFERENCES, getReferences());
		put(properties, FRAMEWORK_VERSION, getFrameworkVersion());
		return properties;
	}

	static void put(Map<String, String> properties, String key, String value) {
		if (value != null)
			properties.put(key, value);
	}
}

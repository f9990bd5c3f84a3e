// Stand-in for the C/C++ target of the scanning SDK that the Visual Studio helper (064) extends: a
// project file; its properties are the compiler settings and sources the subclass gives.
package com.hcl.appscan.sdk.scanners.sast.targets;

import java.util.HashMap;
import java.util.Map;

/**
 * A C/C++ project target.
 */
public abstract class CppTarget extends DefaultTarget {

	/** Property of the compiler options. */
	public static final String COMPILER_OPTIONS = "compiler_opts"; //$NON-NLS-1$
	/** Property of the macros. */
	public static final String MACROS = "macros"; //$NON-NLS-1$
	/** Property of the include directories. */
	public static final String INCLUDE_DIRS = "include_paths"; //$NON-NLS-1$
	/** Property of the ';'-separated source files, relative to the project file's folder or absolute. */
	public static final String SOURCES = "sources"; //$NON-NLS-1$
	/** Property of the toolset version. */
	public static final String VERSION = "vs_version"; //$NON-NLS-1$

	/**
	 * @return the compiler options, or null.
	 */
	public abstract String getCompilerOptions();

	/**
	 * @return the macros, or null.
	 */
	public abstract String getMacros();

	/**
	 * @return the include directories, or null.
	 */
	public abstract String getIncludeDirs();

	/**
	 * @return the ';'-separated source files, or null.
	 */
	public abstract String getSourceFiles();

	/**
	 * @return the toolset version, or null.
	 */
	public abstract String getVersion();

	/**
	 * @return the compiler settings, sources and version, those that are set.
	 */
	@Override
	public Map<String, String> getProperties() {
		Map<String, String> properties = new HashMap<String, String>();
		DotNetTarget.put(properties, COMPILER_OPTIONS, getCompilerOptions());
		DotNetTarget.put(properties, MACROS, getMacros());
		DotNetTarget.put(properties, INCLUDE_DIRS, getIncludeDirs());
		DotNetTarget.put(properties, SOURCES, getSourceFiles());
		DotNetTarget.put(properties, VERSION, getVersion());
		return properties;
	}
}

/*
 * Hands a C/C++ project file and its build properties to the SDK's CppTarget, answering each
 * getter with one named property.
 */
package com.ibm.appscan.visualstudio.plugin.targets;

import com.hcl.appscan.sdk.scanners.sast.targets.CppTarget;

import java.io.File;
import java.util.Properties;

/**
 * C/C++ project that can be wrapped by CppTarget
 *
 */
public class CPlusPlusTarget extends CppTarget {

	private File m_projectFile;
	/**
	 * TargetObjectFactory removes project_file from these properties before construction, and a
	 * null set here makes every getter except getTargetFile throw.
	 */
	private Properties m_props = null;
	
	public CPlusPlusTarget(File project, Properties props) {
		this.m_projectFile = project;
		this.m_props = props;
	}
	
	public String getCompilerOptions() {
		return m_props.getProperty("compiler_opts");
	}

	public String getMacros() {
		return m_props.getProperty("macros");
	}

	public String getIncludeDirs() {
		return m_props.getProperty("include_paths");
	}

	public File getTargetFile() {
		return m_projectFile;
	}

	public String getSourceFiles() {
		return m_props.getProperty("sources");
	}

	public String getVersion() {
		return m_props.getProperty("vs_version");
	}

}

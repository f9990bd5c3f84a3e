package com.ibm.appscan.visualstudio.plugin.targets;

import com.hcl.appscan.sdk.scanners.sast.targets.DotNetTarget;

import java.io.File;
import java.util.Properties;

/**
 * Target for a .NET assembly
 *
 */
public class DotNetAssemblyTarget extends DotNetTarget {

	private File m_assembly;
	private Properties m_props = null;
	
	/**
	 * Constructor
	 * @param assembly The assembly file or output directory
	 * @param props The target properties
	 */
	public DotNetAssemblyTarget(File assembly, Properties props) {
		m_assembly = assembly;
		m_props = props;
	}
	
	public File getTargetFile() {
		return m_assembly;
	}

	public String getReferences() {
		return m_props.getProperty("references");
	}

	public String getFrameworkVersion() {
		return m_props.getProperty("framework_version");
	}

}

// Stand-in for com.ibm.appscan.frameworks.analyzers.spring.SpringAppConfigInfo of the
// framework-modelling engine (not to be had): all Spring context files of an application.
package com.ibm.appscan.frameworks.analyzers.spring;

import java.util.List;

/**
 * The context files of one application.
 */
public class SpringAppConfigInfo {
	private final List<SpringConfigFileInfo> m_configFiles;

	/**
	 * @param configFiles the parsed context files
	 */
	public SpringAppConfigInfo(List<SpringConfigFileInfo> configFiles) {
		m_configFiles = configFiles;
	}

	/**
	 * @return the parsed context files
	 */
	public List<SpringConfigFileInfo> getConfigFiles() {
		return m_configFiles;
	}
}

/*
 * Passes reads to the build info manager and sends writes only to the manager's discovered
 * BuildInfo.
 */
package com.ibm.appscan.internal.common.model;

import com.ibm.appscan.common.model.IBuildInfo;

/**
 * The build info a strategy sees: it reads the values in effect (the user's over the discovered
 * ones) and writes discovered values.
 */
class BuildInfoProxy implements IBuildInfo {
	private BuildInfoManager m_manager;

	BuildInfoProxy(BuildInfoManager manager) {
		m_manager = manager;
	}

	@Override
	public String getProperty(String key) {
		return m_manager.getProperty(key);
	}

	@Override
	public void setProperty(String key, String value) {
		// The write goes through BuildInfo.setProperty, so read-only keys are left alone. A later
		// getProperty can still return a different value that the manager prefers.
		m_manager.m_buildInfo.setProperty(key, value);
	}

	@Override
	public boolean containsKey(String key) {
		return m_manager.containsKey(key);
	}

	/**
	 * @return the discovered build info behind this proxy.
	 */
	BuildInfo getInnerBuildInfo() {
		return m_manager.m_buildInfo;
	}
}

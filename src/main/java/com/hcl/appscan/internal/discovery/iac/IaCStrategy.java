/*
 * Builds the IaC scan target from the files an IaCCollector found, with type, language type and
 * category all set to the IaC constant and the extension group set to the IaC group. Whether a
 * file belongs is decided by a collector rooted at the same crawl root.
 */
package com.hcl.appscan.internal.discovery.iac;

import com.hcl.appscan.discovery.iac.IaCConstants;
import com.ibm.appscan.common.model.IBuildInfo;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.discovery.dir.CustomFileCollectorStrategy;

import java.io.File;
import java.util.Set;

/**
 * ScanTargetStrategy for the infrastructure-as-code and secrets files discovered by
 * {@link IaCCollector}. Files are accepted by the collector's own rule, not by the extension group
 * alone, since Dockerfiles and secrets files have no extension of the group.
 */
public class IaCStrategy extends CustomFileCollectorStrategy implements IaCConstants {

	/**
	 * Built on first use by acceptFile with no include or exclude patterns, so only the
	 * collector's own file rule applies here.
	 */
	private IaCCollector m_rule;

	/**
	 * Default constructor for reflection; init must follow.
	 */
	public IaCStrategy() {
	}

	/**
	 * @param root the crawl root the files were found under.
	 * @param files the files found.
	 */
	public IaCStrategy(File root, Set<IScanFile> files) {
		// No build info is given; getCategories here does not read it.
		init(root, null, files);
	}

	@Override
	public String getType() {
		return IAC;
	}

	@Override
	public String getLanguageType() {
		return IAC;
	}

	@Override
	protected String[] getCategories(IBuildInfo buildInfo) {
		return new String[] {CATEGORY_IAC};
	}

	@Override
	protected String getExtensionGroup() {
		return IAC_EXTGROUP;
	}

	/**
	 * Directories, and the files that IaCCollector accepts.
	 */
	@Override
	protected boolean acceptFile(File file) {
		if (file.isDirectory())
			return true;
		// Created lazily because it needs getRoot, which is set only once init has run.
		if (m_rule == null)
			m_rule = new IaCCollector(getRoot(), null, null);
		return m_rule.acceptFile(file);
	}
}

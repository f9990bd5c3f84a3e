/*
 * Gives a target strategy its view of one ScanTarget during discovery and file collection.
 * Strategy requests become new targets, which are filtered by the scan's custom include and
 * exclude patterns, handed to a collector and counted. Build properties are resolved by walking up
 * the target tree, with user-edited values taking precedence over discovered ones. The target's
 * shared validation-issue and namespace collections are exposed so the strategy fills them
 * directly. ScanTarget.findScanTargets reads getCount afterwards to decide what it returns.
 */
package com.ibm.appscan.internal.common.model;

import com.ibm.appscan.common.error.IErrorManager;
import com.ibm.appscan.common.logging.ILogManager;
import com.ibm.appscan.common.model.CustomTargetInfo;
import com.ibm.appscan.common.model.IBuildInfo;
import com.ibm.appscan.common.model.IBuildInfoManager;
import com.ibm.appscan.common.model.IScanModelVisitable;
import com.ibm.appscan.common.model.IScanTarget;
import com.ibm.appscan.common.model.IScanTargetCollector;
import com.ibm.appscan.common.model.IScanTargetProxy;
import com.ibm.appscan.common.model.SaveLocation;
import com.ibm.appscan.common.model.ScanModelVisitor;
import com.ibm.appscan.common.model.ScanTargetStrategy;
import com.ibm.appscan.common.model.StringPattern;
import com.ibm.appscan.common.model.validation.IValidationIssue;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class ScanTargetProxy implements IScanTargetProxy, IScanModelVisitable {
	protected ScanTarget m_target;
	protected IScanTargetCollector m_collector;
	private BuildInfoProxy m_buildInfo;
	private Map<String, Object> m_properties = new Hashtable<String, Object>();
	/**
	 * Number of targets passed to the collector; ScanTarget.findScanTargets returns true when a
	 * container strategy leaves this at zero.
	 */
	private int m_count = 0;
	
	ScanTargetProxy(ScanTarget target, IScanTargetCollector collector) {
		m_target = target;
		m_collector = collector;
		
		// Falls back to a fresh manager for the same target, so m_buildInfo always wraps a
		// manager.
		if (m_target.getBuildInfoManager() == null)
			m_buildInfo = new BuildInfoProxy(new BuildInfoManager(m_target));
		else
			m_buildInfo = new BuildInfoProxy(m_target.getBuildInfoManager());
	}
	
	private CustomTargetInfo getCustomTargetInfo() {
		return m_target.getScan().getCustomTargetInfo(getPath());
	}
	
	// Used when includes and excludes are not handled by the strategy itself.
	private boolean matchFound(String path, Set<StringPattern> set) {
		for (StringPattern pattern : set)
			if (m_target.getAdjustedPattern(pattern).matches(path)) {
				return true;
			}
		
		return false;
	}
	
	/**
	 * Creates the target through the scan without attaching it as a child and without any pattern
	 * checks; each call reaches the collector and bumps the count.
	 */
	protected ScanTarget createScanTarget(ScanTargetStrategy strategy) {
		ScanTarget child = m_target.newScanTarget(strategy);
		
		m_collector.add(child);
		m_count++;
		
		return child;
	}
	
	private ScanTarget internalCreateScanTarget(ScanTargetStrategy strategy) {
		// Only handle includes and excludes here if the strategy object does not
		// handle them on its own.
		if (!m_target.handlesIncludesExcludes()) {
			String path = strategy.getPath();
			CustomTargetInfo info = getCustomTargetInfo();
			Set<StringPattern> includes = info.getIncludes();
			
			// An empty include set admits every path; otherwise a path matching no include is
			// recorded as an excluded child, so a later request for the same path stays excluded,
			// and null tells the caller nothing was created.
			if (!includes.isEmpty() && !matchFound(path, includes)) {
				m_target.newChildScanTarget(strategy, true);
				
				return null;
			}
			
			// Check excludes after checking includes.
			if (matchFound(path, info.getExcludes())) {
				m_target.newChildScanTarget(strategy, true);
				
				return null;
			}
		}
		
		return createScanTarget(strategy);
	}
	
	public final boolean newScanTarget(ScanTargetStrategy strategy) {
		return internalCreateScanTarget(strategy) != null;
	}
	
	public final boolean newScanTargetSkipScanTargetExclusionCheck(ScanTargetStrategy strategy) {
		return createScanTarget(strategy) != null;
	}
	
	/**
	 * Returns false when the path was filtered out or the new target has no build info manager;
	 * otherwise the given build infos become read-only properties and the given patterns are
	 * copied as transient patterns into the new target's custom info.
	 */
	public final boolean newScanTarget(ScanTargetStrategy strategy, CustomTargetInfo info) {
		ScanTarget newTarget = internalCreateScanTarget(strategy);
		
		if (newTarget == null || newTarget.getBuildInfoManager() == null)
			return false;
		
		// Smash the content of the new build info with the contents of the old
		BuildInfo buildInfo = newTarget.getBuildInfoManager().m_buildInfo;
		for (Map.Entry<String, String> entry : info.getBuildInfos().entrySet())
			buildInfo.setReadOnlyProperty(entry.getKey(), entry.getValue());
		
		// And the same for includes and excludes
		CustomTargetInfo newInfo = m_target.getScan().getCustomTargetInfo(newTarget.getPath());
		for (StringPattern pattern : info.getIncludes())
			newInfo.getIncludes().add(new TransientStringPattern(pattern.toString()));
		for (StringPattern pattern : info.getExcludes())
			newInfo.getExcludes().add(new TransientStringPattern(pattern.toString()));
		
		return true;
	}
	
	public String getPath() {
		return m_target.getPath();
	}
	
	public File getWorkingDirectory() {
		return m_target.getWorkingDirectory();
	}
	
	public File getScanHome() {
		SaveLocation location = m_target.getScan().getSaveLocation();
		
		return location == null ? null : location.getWorkLocation();
	}
	
	public IBuildInfo getBuildInfo() {
		return m_buildInfo;
	}

	/**
	 * Two passes: for example, if an ancestor holds a user-edited value for a key and the start
	 * target only a discovered one, the ancestor's user-edited value is returned. A null start
	 * yields null.
	 */
	private String findValue(IScanTarget start, String key) {
		IScanTarget current = start;
		
		// First walk up the tree looking for a user-edited value
		while (current != null) {
			IBuildInfoManager mgr = current.getBuildInfoManager();
			
			if (mgr != null && mgr.isUserEdited(key))
				return mgr.getProperty(key);
			
			current = current.getParent();
		}
		
		// Otherwise walk up again and take the nearest discovered value, stopping at
		// the first target without a build info manager.
		current = start;
		
		// The discovered-value pass ends at the first target lacking a manager, even if targets
		// above it have values.
		while (current != null && current.getBuildInfoManager() != null) {
			String value = current.getBuildInfoManager().getDiscoveredProperty(key);
			
			if (value != null)
				return value;
			
			current = current.getParent();
		}
		
		return null;
	}
	
	public void inheritedSetBuildInfo(String key, String value) {
		// Looks only at ancestors, so the target's own values never block the requested value.
		String parentValue = findValue(m_target.getParent(), key);
		
		// If we have a parent value, then set that for this build info
		if (parentValue != null)
			m_buildInfo.getInnerBuildInfo().m_map.put(key, parentValue);
		// Otherwise, set the value that the plug-in user requested
		else if (value != null)
			m_buildInfo.setProperty(key, value);
	}

	public String inheritedGetBuidInfo(String key) {
		return findValue(m_target, key);
	}

	public Set<StringPattern> getIncludes() {
		return Collections.unmodifiableSet(getCustomTargetInfo().getIncludes());
	}

	public Set<StringPattern> getExcludes() {
		return Collections.unmodifiableSet(getCustomTargetInfo().getExcludes());
	}
	
	public IErrorManager getErrorManager() {
		return m_target.getErrorManager();
	}
	
	public ILogManager getLogManager() {
		return m_target.getScan().getLogManager();
	}
	
	public Map<String, Object> getProperties() {
		return m_properties;
	}

	/**
	 * Sets a flag on the whole scan, shared by every target.
	 */
	public void flagScanIncomplete(boolean incomplete) {
		m_target.getScan().m_incomplete = incomplete;
	}
	
	public void setLanguageType(String lang) {
		m_target.m_languageType = lang;
	}

	public Collection<IValidationIssue> getValidationIssues() {
		// Returns the live synchronized collection rather than a copy, so strategy additions land
		// in the target.
		return m_target.m_validationIssues;
	}
	
	public Collection<String> getNameSpaces() {
		return m_target.m_nameSpaces;
	}
	
	/**
	 * Looks for the file under each root of the inherited "src_root" path list, in order.
	 */
	public String getSourceAbsolutePath(String relativePath) {
		String roots = inheritedGetBuidInfo("src_root"); //$NON-NLS-1$
		
		if (roots != null && relativePath != null) {
			// With roots "a:b" on a ':'-separated platform, a/rel is tried before b/rel; empty
			// entries are skipped, and if no candidate exists the relative path comes back
			// unchanged.
			for (String root : roots.split(File.pathSeparator)) {
				File file = new File(root, relativePath);
				if (!root.isEmpty() && file.exists())
					return file.getAbsolutePath();
			}
		}
		
		return relativePath;
	}

	public int getCount() {
		return m_count;
	}
	
	public IScanModelVisitable getParent() {
		IScanModelVisitable parent = m_target.getParent();
		
		// A target without a parent is treated as a direct child of its Scan.
		return parent == null ? m_target.getScan() : parent;
	}

	public void accept(ScanModelVisitor visitor) {
		m_target.accept(visitor);
	}
}

package com.ibm.appscan.internal.common.model;

import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.Messages;
import com.ibm.appscan.common.NullProgress;
import com.ibm.appscan.common.error.IErrorManager;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.common.model.IScanTarget;
import com.ibm.appscan.common.model.IScanTargetCollector;
import com.ibm.appscan.common.model.IScanTargetContainerStrategy;
import com.ibm.appscan.common.model.IStagingProvider;
import com.ibm.appscan.common.model.ITransformable;
import com.ibm.appscan.common.model.SaveLocation;
import com.ibm.appscan.common.model.ScanModelVisitor;
import com.ibm.appscan.common.model.ScanTargetStrategy;
import com.ibm.appscan.common.model.StringPattern;
import com.ibm.appscan.common.model.validation.IValidationIssue;
import com.ibm.appscan.common.utils.DirectoryUtil;
import com.ibm.appscan.common.utils.IOUtil;
import com.ibm.appscan.common.utils.StringUtil;
import com.ibm.appscan.common.utils.SystemUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Targets are equal and hash by path alone, so two targets with different strategies but the same
 * path count as the same target. Excluded children stay in the tree but are hidden from
 * getChildren and most visitors.
 */
public final class ScanTarget implements IScanTarget {
	/**
	 * The scan that this target belongs to
	 */
	private Scan m_scan;
	/**
	 * The strategy used to implement this scan target.
	 */
	private ScanTargetStrategy m_strategy;
	/**
	 * The language type for this scan target.
	 */
	String m_languageType = null;
	/**
	 * Indicates whether or not this target is excluded from the scan. An excluded scan
	 * target is kept in the model, but will not be included in the final scan. It is
	 * not included in the set of children returned by {@link #getChildren()}. Excluded
	 * targets are only visited by visitors that ask to visit excluded elements.
	 */
	private boolean m_isExcluded = false;
	/**
	 * Indicates whether this target can be scanned.
	 */
	private boolean m_isValid = false;
	/**
	 * Indicates whether this a leaf target directory should be treated as a "directory 
	 * scan target".  That is, its path corresponds directly to an actual file system or 
	 * IDE project directory, and can be used as the basis for determining scan files.
	 */
	private boolean m_isDirectoryTarget = false;
	/**
	 * The working directory name. The basic name constructed in the constructor can be
	 * overridden by plug-ins.
	 */
	private String m_workingDirectoryName;
	/**
	 * The state of this scan target.
	 */
	private State m_state = State.CONFIGURED;
	/**
	 * The parent ScanTarget.
	 */
	private ScanTarget m_parent = null;
	/**
	 * The children associated with this target (if any).
	 */
	private List<ScanTarget> m_children = new ArrayList<ScanTarget>();
	/**
	 * The files associated with this target. Never <code>null</code>.
	 */
	private List<IScanFile> m_files = new ArrayList<IScanFile>();
	/**
	 * The staging directory.
	 */
	private File m_stagingDirectory = null;
	/**
	 * The build info manager for this target
	 */
	private BuildInfoManager m_buildInfoManager;
	/**
	 * The error manager for this target
	 */
	private ErrorManager m_error;
	/**
	 * The validation issues found in this target, filled by its strategy through the proxy.
	 */
	final Collection<IValidationIssue> m_validationIssues = Collections.synchronizedList(new ArrayList<IValidationIssue>());
	/**
	 * The namespaces found in this target, filled by its strategy through the proxy.
	 */
	final Collection<String> m_nameSpaces = Collections.synchronizedSet(new HashSet<String>());
	
	ScanTarget(Scan scan, ScanTargetStrategy strategy) {
		m_scan = scan;
		m_strategy = strategy;
		// The strategy gets its staging directory only through this callback, so the directory is
		// created lazily on first request.
		m_strategy.setStagingProvider(new IStagingProvider() {
			public File getStagingDirectory(boolean create) {
				return ScanTarget.this.getStagingDirectory(create);
			}
		});
		// The working directory name is the target name followed by the path hash. For example,
		// name "app" and a path hash of -42 give "app-42". A null name becomes "null".
		m_workingDirectoryName = new StringBuilder(String.valueOf(getName())).append(getPath().hashCode()).toString();
		m_buildInfoManager = new BuildInfoManager(this);
		m_error = new ErrorManager(this, scan);
	}
	
	public Scan getScan() {
		return m_scan;
	}
	
	public String getName() {
		return m_strategy.getName();
	}
	
	public String getType() {
		return m_strategy.getType();
	}
	
	public String getPath() {
		return m_strategy.getPath();
	}
	
	public String getStrategyClass() {
		return m_strategy.getStrategyClass();
	}
	
	public ScanTargetStrategy getStrategy() {
		return m_strategy;
	}
	
	public String getLanguageType() {
		// A value set through the proxy's setLanguageType overrides the strategy's language.
		return m_languageType == null ? m_strategy.getLanguageType() : m_languageType;
	}
	
	/**
	 * Marking a target unscannable also reverts a transformed state and marks the whole scan
	 * untransformed.
	 */
	void setValid(boolean valid) {
		m_isValid = valid;
		
		// If it is no longer scannable, then it can't be transformed.
		if (!valid)
			setTransformed(false);
	}

	public boolean isValid() {
		return m_isValid;
	}

	public void setIsDirectoryTarget(boolean isDirectoryTarget) {
		m_isDirectoryTarget = isDirectoryTarget;
	}
	
	public boolean isDirectoryTarget() {
		return m_isDirectoryTarget;
	}
	
	public void setWorkingDirectoryName(String name) {
		m_workingDirectoryName = name;
	}
	
	public String getWorkingDirectoryName() {
		return m_workingDirectoryName;
	}
	
	/**
	 * The working directory nests under the parent's working directory. It is null when the root's
	 * scan has no save location.
	 */
	File getWorkingDirectory() {
		if (m_parent == null) {
			SaveLocation location = m_scan.getSaveLocation();
			
			if (location != null)
				return new File(location.getWorkLocation(), m_workingDirectoryName);
		}
		else {
			File parent = m_parent.getWorkingDirectory();
			
			if (parent != null)
				return new File(parent, m_workingDirectoryName);
		}
		
		return null;
	}
	
	/**
	 * Clearing only acts when the state is TRANSFORMED, and then the scan is also marked
	 * untransformed. Setting true leaves the scan's state alone.
	 */
	public void setTransformed(boolean transform) {
		if (transform)
			m_state = State.TRANSFORMED;
		else if (m_state == State.TRANSFORMED) {
			m_state = State.CONFIGURED;
			m_scan.setTransformed(false);
		}
	}
	
	public ITransformable.State getState() {
		return m_state;
	}
	
	ScanTarget newScanTarget(ScanTargetStrategy strategy) {
		return m_scan.newScanTarget(strategy);
	}
	
	/**
	 * Returns null when a target with the same path already exists in the scan or among these
	 * children. The check and the add run under the scan's lock so concurrent collectors cannot
	 * both add one path.
	 */
	ScanTarget newChildScanTarget(ScanTargetStrategy strategy, boolean isExcluded) {
		ScanTarget child = newScanTarget(strategy);
		child.m_isExcluded = isExcluded;
		
		// Save this as a child of the current scan target. Note that we still save off
		// a scan target even if it is excluded. That way, if one tries to create a scan
		// target that is a parent of an already excluded scan target, then the scan
		// target is still excluded. We must also make sure that we have not already 
		// created this scan target, excluded or otherwise.
		synchronized (m_scan) {
			if (!m_scan.contains(child) && !m_children.contains(child)) {
				m_children.add(child);
				child.m_parent = this;
				child.m_error.m_parent = m_error;
				strategy.setParent(m_strategy);
			} else
				child = null;
		}
		
		return child;
	}
	
	public IScanTarget getParent() {
		return m_parent;
	}
	
	public Collection<IScanTarget> getChildren() {
		List<IScanTarget> children = new ArrayList<IScanTarget>();
		
		// Make sure to only return children that have not been excluded.
		for (ScanTarget target : m_children)
			if (!target.m_isExcluded)
				children.add(target);
		
		return children;
	}
	
	boolean handlesIncludesExcludes() {
		return m_strategy.handlesIncludesExcludes();
	}
	
	StringPattern getAdjustedPattern(StringPattern pattern) {
		return m_strategy.getAdjustedPattern(pattern);
	}
	
	/**
	 * For container strategies, returns true only when the strategy created no targets through the
	 * proxy, so the caller knows it still needs a target of its own. Other strategies always
	 * return true.
	 */
	public boolean findScanTargets(IScanTargetCollector collector, IProgress progress) {
		if (progress == null)
			progress = new NullProgress();
		
		if (m_strategy instanceof IScanTargetContainerStrategy) {
			ScanTargetProxy proxy = new ScanTargetProxy(this, collector);
			m_strategy.findScanTargets(proxy, progress);
			
			// If the count is greater than zero, then our container did its job and we
			// don't need to create a strategy for it.
			if (proxy.getCount() == 0)
				return true;
			
			return false;
		}
		
		m_strategy.findScanTargets(new ScanTargetProxy2(this, collector), progress);
		
		return true;
	}
	
	public void findScanFiles(IProgress progress) {
		if (progress == null)
			progress = new NullProgress();
		
		// Errors are cleared before collecting, so the validity computed below reflects only this
		// run.
		m_error.clearErrors();
		// Full clear: deletes staging output, drops the file list and marks the target invalid
		// before the strategy runs again.
		clearScanFiles(true, progress);
		progress.resetStatus();
		Set<IScanFile> files = m_strategy.getScanFiles(new ScanTargetProxy2(this), progress);
		
		if (files != null)
			m_files.addAll(files);
		
		// We're valid if there are no errors associated with this scan target.
		m_isValid = m_error.getErrors().isEmpty();
	}
	
	public Collection<IScanFile> getScanFiles() {
		return Collections.unmodifiableCollection(m_files);
	}
	
	/**
	 * Deletes the parent of the staging directory, which includes the marker file. A partial clear
	 * always deletes. A full clear deletes only when SystemUtil.shouldDeleteFiles() allows it, but
	 * still forgets the directory. On IOException the field is kept and the error goes to this
	 * target's error manager.
	 */
	synchronized void clearScanFiles(boolean clearAll, IProgress progress) {
		if (m_stagingDirectory != null) {
			try {
				if (!clearAll || SystemUtil.shouldDeleteFiles()) {
					File toDelete = m_stagingDirectory.getParentFile();
					
					if (progress != null)
						progress.setStatus(new Message(Message.INFO, Messages.getMessage("cleaning.up", toDelete)));
					
					DirectoryUtil.delete(toDelete);
				}
				
				m_stagingDirectory = null;
			} catch (IOException e) {
				m_error.reportError(e.getMessage(), e);
			}
		}
		
		if (clearAll) {
			m_files.clear();
			m_validationIssues.clear();
			m_nameSpaces.clear();
			setValid(false);
		}
	}
	
	public synchronized File getStagingDirectory(boolean create) {
		// The layout is <work location or java.io.tmpdir>/_<shortened name><path hash>/d. For
		// example, a path hash of 987 gives "_" + short name + "987/d".
		if (m_stagingDirectory == null && create) {
			SaveLocation location = m_scan.getSaveLocation();
			File parent = null;
			
			if (location == null)
				parent = new File(System.getProperty("java.io.tmpdir")); //$NON-NLS-1$
			else
				parent = location.getWorkLocation();
			
			// Create short form of the name.
			String name = StringUtil.shortenString(getName(), 5, ""); //$NON-NLS-1$
			m_stagingDirectory = new File(parent, new StringBuilder("_").append(name).append(getPath().hashCode()).append("/d").toString()); //$NON-NLS-1$ //$NON-NLS-2$
			parent = m_stagingDirectory.getParentFile(); 
			// Only the enclosing directory is created. An existing "d" is deleted so each new
			// staging run starts empty.
			parent.mkdirs();
			
			try {
				try {
					if (m_stagingDirectory.exists())
						DirectoryUtil.delete(m_stagingDirectory);
				} finally {
					// Write a marker file holding the target name next to the staging directory
					IOUtil.write(new ByteArrayInputStream(getName().getBytes()), new File(parent, ".staging")); //$NON-NLS-1$
				}
			} catch (IOException e) {
				m_scan.getLogManager().log(new Message(e));
			}
		}
		
		return m_stagingDirectory;
	}

	public BuildInfoManager getBuildInfoManager() {
		return m_buildInfoManager;
	}

	public IErrorManager getErrorManager() {
		return m_error;
	}
	
	public void inject(String path) {
	}
	
	public Collection<IValidationIssue> getValidationIssues() {
		synchronized (m_validationIssues) {
			return new ArrayList<IValidationIssue>(m_validationIssues);
		}
	}
	
	public Collection<String> getNameSpaces() {
		synchronized (m_nameSpaces) {
			return new HashSet<String>(m_nameSpaces);
		}
	}

	/**
	 * Visits in pre-order with a post-visit call, so a visitor sees a target both before and after
	 * its subtree.
	 */
	public void accept(ScanModelVisitor visitor) {
		// Excluded targets, and everything below them, are only visited by visitors
		// that ask to visit excluded elements.
		if (m_isExcluded && !visitor.shouldVisitExcluded())
			return;
		
		visitor.internalVisit(this);
		
		for (ScanTarget target : m_children)
			target.accept(visitor);
		
		visitor.internalPostVisit(this);
	}

	public void dispose(IProgress progress) {
		// Disposal reaches only non-excluded targets, because this visitor is constructed with
		// false.
		accept(new DisposeVisitor(false, progress));
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == this)
			return true;
		else if (obj instanceof ScanTarget) {
			ScanTarget other = (ScanTarget) obj;
			
			return other.getPath().equals(getPath());
		} else
			return false;
	}
	
	@Override
	public int hashCode() {
		return getPath().hashCode();
	}
	
	@Override
	public String toString() {
		return new StringBuilder(String.valueOf(getName())).append(" [").append(m_strategy.getStrategyClass()).append("]").toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}

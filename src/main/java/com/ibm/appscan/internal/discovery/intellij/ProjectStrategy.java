/*
 * Represents an IntelliJ project directory whose scan targets are its modules. init only records
 * the directory, and getName and getPath are derived from it, so init must run before either is
 * called. findScanTargets runs IntelliJRunner once for the whole project and reads its module
 * list. It creates a ModuleStrategy for each name, and each of those runs IntelliJ again for its
 * own module. The project adds no scan files itself.
 */
package com.ibm.appscan.internal.discovery.intellij;

import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.error.AppScanException;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.common.model.IScanTargetMinProxy;
import com.ibm.appscan.common.model.IScanTargetProxy;
import com.ibm.appscan.discovery.IStrategyFactoryRegistry;
import com.ibm.appscan.discovery.Strategy;
import com.ibm.appscan.discovery.intellij.Messages;
import com.ibm.appscan.discovery.intellij.utils.IntelliJUtil;

import java.io.File;
import java.util.Properties;
import java.util.Set;

/**
 * IntelliJ Project Strategy
 *
 */
public class ProjectStrategy extends Strategy {
	private File m_project;

	public  ProjectStrategy() {
	}
	
	ProjectStrategy(File directory) {
		// The registry is not used, so null is passed.
		init(directory, null);
	}
	
	@Override
	public void init(File directory, IStrategyFactoryRegistry registry) {
		m_project = directory;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.appscan.discovery.Strategy#getName()
	 */
	@Override
	public String getName() {
		// The name is the last path element, so /work/shop gives "shop".
		return m_project.getName();
	}

	/* (non-Javadoc)
	 * @see com.ibm.appscan.discovery.Strategy#getType()
	 */
	@Override
	public String getType() {
		return Messages.getMessage("project"); //$NON-NLS-1$
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.appscan.discovery.Strategy#getPath()
	 */
	@Override
	public String getPath() {
		return m_project.getPath();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.appscan.discovery.Strategy#getStrategyClass()
	 */
	@Override
	public String getStrategyClass() {
		return getClass().getName();
	}

	/* (non-Javadoc)
	 * @see com.ibm.appscan.discovery.Strategy#findScanTargets(com.ibm.appscan.common.model.IScanTargetProxy, com.ibm.appscan.common.IProgress)
	 */
	@Override
	public void findScanTargets(IScanTargetProxy proxy, IProgress progress) {
		Properties props = null;
		try {
			// A failure is reported through the proxy's error manager instead of being thrown, so
			// props stays null and no module targets are created.
			props = new IntelliJRunner(m_project).run();
		} catch (AppScanException e) {
			proxy.getErrorManager().reportError(Messages.getMessage("project.read.error",  //$NON-NLS-1$
					m_project.getAbsolutePath()), e);
		}
		if (props != null && props.getProperty(IntelliJUtil.MODULES) != null) {
			// Module names arrive as one ';'-joined value (absent if the IDE printed none). Empty
			// entries are skipped, so "a;;b" gives modules a and b.
			String[] modules = props.getProperty(IntelliJUtil.MODULES).split(
					IntelliJUtil.SPLITTER);
			for (String module : modules) {
				if (!module.isEmpty())
					proxy.newScanTarget(new ModuleStrategy(m_project, module));
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.appscan.discovery.Strategy#findScanFiles(com.ibm.appscan.common.model.IScanTargetMinProxy, com.ibm.appscan.common.IProgress)
	 */
	@Override
	protected Set<IScanFile> findScanFiles(IScanTargetMinProxy proxy, IProgress progress) {
		// The project itself supplies no scan files; the files come from the ModuleStrategy
		// targets created in findScanTargets.
		return null;
	}
}

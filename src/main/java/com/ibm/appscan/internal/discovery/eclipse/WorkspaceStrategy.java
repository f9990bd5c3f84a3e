/*
 * Treats a directory as an Eclipse workspace: init records it and checks whether
 * eclipse.properties exists in the config directory. When it does, findScanTargets runs
 * EclipseRunner on the workspace and turns each name in its semicolon-separated projects property
 * into a ProjectStrategy target, while findScanFiles returns null. When it does not, no targets
 * are added, and the workspace is crawled as plain files after a warning.
 */
package com.ibm.appscan.internal.discovery.eclipse;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.error.AppScanException;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.common.model.IScanTargetMinProxy;
import com.ibm.appscan.common.model.IScanTargetProxy;
import com.ibm.appscan.discovery.IStrategyFactoryRegistry;
import com.ibm.appscan.discovery.dir.CrawlingStrategy;
import com.ibm.appscan.discovery.eclipse.Messages;

import java.io.File;
import java.util.Properties;
import java.util.Set;

/**
 * Steps:
 * - load the eclipse workspace
 * - add a strategy for each known project
 */
public class WorkspaceStrategy extends CrawlingStrategy {
	
	private File m_workspace;
	/**
	 * Set once in init from the existence of the config file alone, and it picks between project
	 * discovery and plain crawling.
	 */
	private boolean m_hasEclipse;
	
	public WorkspaceStrategy() {}
	
	WorkspaceStrategy(File directory)
	{
		init(directory, null);
	}
	
	@Override
	public void init(File directory, IStrategyFactoryRegistry registry) {
		m_workspace = directory;
		m_hasEclipse = new File(CommonCore.getDirectoryLocator().getConfig(), 
		    WorkspaceStrategyFactory.ECLIPSE_PROPS).exists();
	}
	
	@Override
	public String getName() {
		return m_workspace.getName();
	}
	
	@Override
	public String getType()	{
		return Messages.getMessage("workspace"); //$NON-NLS-1$
	}
	
	@Override
	public String getPath() {
		return m_workspace.getPath();
	}
	
	@Override
	public String getStrategyClass() {
	    return this.getClass().getName();
	}
	
	@Override
	public void findScanTargets(IScanTargetProxy proxy, IProgress progress) {
	    if (!m_hasEclipse)
            return;
	    
	    Properties props = null;
        try {
            // On failure the error goes to the proxy's error manager and props stays null, so no
            // project targets are added.
            props = new EclipseRunner(m_workspace).run();
        } catch (AppScanException e) {
            proxy.getErrorManager().reportError(Messages.getMessage("workspace.read.error", m_workspace.getAbsolutePath()), e); //$NON-NLS-1$
        }

        if (props != null && props.getProperty("projects") != null) { //$NON-NLS-1$
            // For example, projects=a; ;b splits into a, a blank entry and b, and the blank check
            // below skips the middle one.
            String[] projects = props.getProperty("projects").split(";"); //$NON-NLS-1$
            for (String project : projects)
            {
                if (!project.trim().isEmpty())
                    proxy.newScanTarget(new ProjectStrategy(m_workspace, project));
            }
        }
	}
	
	@Override
    protected Set<IScanFile> findScanFiles(IScanTargetMinProxy proxy, IProgress progress)
    {
        if (!m_hasEclipse)
        {
            proxy.getLogManager().log(new Message(Message.WARNING, 
                Messages.getMessage("eclipse.not.found", m_workspace.getAbsolutePath()))); //$NON-NLS-1$
            return super.findScanFiles(proxy, progress);
        }
        // When Eclipse is configured, this step does no crawl of the workspace.
        return null;
    }
	
	@Override
	protected File getCrawlRoot(IScanTargetMinProxy proxy) {
		return m_workspace;
	}
}

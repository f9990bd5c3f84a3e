package com.ibm.appscan.internal.discovery.eclipse;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.eclipse.utils.EclipseUtil;
import com.ibm.appscan.common.error.AppScanException;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.IBuildInfo;
import com.ibm.appscan.common.model.IScanTargetMinProxy;
import com.ibm.appscan.common.model.IScanTargetProxy;
import com.ibm.appscan.discovery.IStrategyFactoryRegistry;
import com.ibm.appscan.discovery.dir.CrawlingStrategy;
import com.ibm.appscan.discovery.eclipse.Messages;
import com.ibm.appscan.internal.discovery.jee.WARStrategy;

import java.io.File;
import java.util.Properties;

/**
 * Steps:
 * - load the eclipse project through eclipse.reader
 * - set category to java and crawl the project's output directory
 * - add a WAR target for the project's web content, if any
 * - if the project cannot be read, log an error
 */
public class ProjectStrategy extends CrawlingStrategy {	
	
	private File m_workspace;
	private String m_project;
    private String m_outputDir;
    private String m_webRoot = null;
	private Properties m_properties = null;
	
	public ProjectStrategy() {}
	
    /**
     * Constructor.
     * 
     * @param workspace Workspace, must exist. 
     * @param project Project name, must exist in workspace. 
     */
    ProjectStrategy(File workspace, String project) {
    	// The crawling base gets the bare project name as its root and no registry.
    	super.init(new File(project), null);
    	m_workspace = workspace;
    	m_project = project;
    	readProject();
    }
    
    /**
     * Constructor with already known project properties.
     * 
     * @param workspace Workspace, must exist. 
     * @param project Project name, must exist in workspace. 
     * @param properties Properties to use in place of reading the project.
     */
    ProjectStrategy(File workspace, String project, Properties properties) {
    	// This constructor never starts eclipse.reader; the given properties are used directly.
    	super.init(new File(project), null);
		m_workspace = workspace;
		m_project = project;
		m_properties = properties;
		initializeProperties();
	}
    
	@Override
	public void init(File root, IStrategyFactoryRegistry registry)
	{
		super.init(root, registry);
		// Here the project name is the directory name of root, and the workspace is its parent.
		if (m_workspace == null) {
			m_workspace = root.getAbsoluteFile().getParentFile();
		}
		m_project = root.getName();
		readProject();
	}
	
	@Override
	public String getType() {
		return Messages.getMessage("project"); //$NON-NLS-1$
	}
	
	@Override
	public String getStrategyClass() {
		return this.getClass().getName();
	}

	@Override
	public String getLanguageType() {
		return "Java"; //$NON-NLS-1$
	}
	
	@Override
	protected String[] getCategories(IBuildInfo buildInfo) {
		return new String[]{ "category.java" }; //$NON-NLS-1$
	}
	
	@Override
	protected File getCrawlRoot(IScanTargetMinProxy proxy) {
		if (m_outputDir == null)
		{
			proxy.getErrorManager().reportError(Messages.getMessage("project.no.output.error", m_project)); //$NON-NLS-1$
			// The error is reported and an empty path is returned instead of null.
			return new File(""); //$NON-NLS-1$
		}
		return new File(m_outputDir);
	}
	
	@Override
    public void findScanTargets(IScanTargetProxy proxy, IProgress progress)
    {
	    // A WAR target is added only for a non-blank web_content value.
	    if (m_webRoot != null && !m_webRoot.trim().isEmpty()) {
	        proxy.newScanTarget(new WARStrategy(new File(m_webRoot), null));
	    }
	    
	    if (m_properties != null) {
	        // initializeProperties already removed output_dir and web_content, so only the other
	        // keys are copied into the build info.
	        for (String key : m_properties.stringPropertyNames()) {
	            proxy.getBuildInfo().setProperty(key, m_properties.getProperty(key));
	        }
	    }
	    
	    // This is set after the copied keys, so it overrides any workspace key from
	    // eclipse.reader.
	    proxy.getBuildInfo().setProperty("workspace", m_workspace.getAbsolutePath()); //$NON-NLS-1$
    }
	
    private void readProject()
    {
        if (EclipseUtil.isWorkspace(m_workspace)) { 
            try {
                m_properties = new EclipseRunner(m_workspace, m_project).run();
            } catch (AppScanException e) {
                CommonCore.getLogManager().log(new Message(
                    Messages.getMessage("project.read.error", m_project), e)); //$NON-NLS-1$
            }
    
            initializeProperties();
        } else {
            CommonCore.getLogManager().log(new Message(Message.ERROR, 
                Messages.getMessage("workspace.invalid.error", m_workspace))); //$NON-NLS-1$
        }
    }

    private void initializeProperties()
    {
        if (m_properties != null) {
            // remove() both reads and drops these keys. A second call would find them gone and set
            // both fields to null.
            m_outputDir = (String) m_properties.remove("output_dir"); //$NON-NLS-1$
            m_webRoot = (String) m_properties.remove("web_content"); //$NON-NLS-1$
        }
    }
}

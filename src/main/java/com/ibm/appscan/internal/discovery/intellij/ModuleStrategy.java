/*
 * Turns one module of an IntelliJ project into a crawlable Java scan target. The module's
 * properties come either from running IntelliJRunner for the project and module (readModule) or
 * from a map the caller supplies. initializeProperties then takes the output directory and web
 * content path out of that map and leaves the other keys in it. getCrawlRoot crawls the output
 * directory. findScanTargets adds a WAR target for any web content and copies the remaining keys,
 * plus the project and module, into the build info.
 */
package com.ibm.appscan.internal.discovery.intellij;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.error.AppScanException;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.IBuildInfo;
import com.ibm.appscan.common.model.IScanTargetMinProxy;
import com.ibm.appscan.common.model.IScanTargetProxy;
import com.ibm.appscan.discovery.IStrategyFactoryRegistry;
import com.ibm.appscan.discovery.dir.CrawlingStrategy;
import com.ibm.appscan.discovery.intellij.Messages;
import com.ibm.appscan.discovery.intellij.utils.IntelliJUtil;
import com.ibm.appscan.internal.discovery.jee.WARStrategy;

import java.io.File;
import java.util.Properties;

public class ModuleStrategy extends CrawlingStrategy {
	private File m_project;
	private String m_module;
	private String m_outputDir;
	private String m_webRoot = null;
	private Properties m_properties = null;

	public ModuleStrategy() {
	}

	@SuppressWarnings("deprecation")
	ModuleStrategy(File project, String module) {
		// The module name is given to the base class as a File, and no registry is passed.
		super.init(new File(module), null);
		m_project = project;
		m_module = module;
		// readModule must come after both assignments, because it hands m_project and m_module to
		// IntelliJRunner.
		readModule();
	}
	
	@SuppressWarnings("deprecation")
	ModuleStrategy(File project, String module, Properties properties){
		super.init(new File(module), null);
		m_project = project;
		m_module = module;
		m_properties = properties;
		// The properties are supplied by the caller, so no IntelliJ process is started; only the
		// output and web content keys are extracted.
		initializeProperties();
	}
	
	@Override
	public void init(File module, IStrategyFactoryRegistry registry){
		super.init(module, registry);
		// The module name becomes just the last path element of the file.
		m_module = module.getName();
		readModule();
	}

	@Override
	public String getType() {
		return Messages.getMessage("module"); //$NON-NLS-1$
	}
	
	@Override
	public String getStrategyClass() {
		return getClass().getName();
	}

	/* (non-Javadoc)
	 * @see com.ibm.appscan.discovery.Strategy#getLanguageType()
	 */
	@Override
	public String getLanguageType() {
		return "Java"; //$NON-NLS-1$
	}

	@Override
	protected String[] getCategories(IBuildInfo buildInfo) {
		return new String[] { "category.java" }; //$NON-NLS-1$
	}

	@Override
	protected File getCrawlRoot(IScanTargetMinProxy proxy){
		// A missing or empty output directory yields new File(""), an empty relative path, rather
		// than null.
		if (m_outputDir == null || m_outputDir.isEmpty())
			return new File(""); //$NON-NLS-1$
		return new File(m_outputDir);
	}
	
	@Override
	public void findScanTargets(IScanTargetProxy proxy, IProgress progress) {
		// A WAR target is added only for a non-empty web content path, for example when IntelliJ
		// reported a web root for the module.
		if(m_webRoot != null && m_webRoot.compareTo("") != 0) //$NON-NLS-1$
			proxy.newScanTarget(new WARStrategy(new File(m_webRoot), null));
		if (m_properties != null) {
			for(String key:m_properties.stringPropertyNames()){
				proxy.getBuildInfo().setProperty(key, m_properties.getProperty(key));
			}
		}
		// Project and module are set after the copied keys, so they win over any key of the same
		// name in the properties.
		proxy.getBuildInfo().setProperty(IntelliJUtil.PROJECT, m_project.getAbsolutePath());
		proxy.getBuildInfo().setProperty(IntelliJUtil.MODULE, m_module);
	}
	
	/**
	 * Read the module to get artifacts and properties of module.
	 */
	private void readModule() {
		if (IntelliJUtil.isProject(m_project)) {
			try {
				m_properties = new IntelliJRunner(m_project,
						m_module).run();
			} catch (AppScanException e) {
				CommonCore.getLogManager().log(
						new Message(Messages.getMessage("module.read.error",  //$NON-NLS-1$
								m_module), e));
			}
			// If run failed, m_properties keeps its earlier value, which is null for a new
			// instance, so initializeProperties leaves the output directory and web root unset.
			initializeProperties();
		} else
			CommonCore.getLogManager().log(
					new Message(Message.ERROR, Messages.getMessage("project.invalid.error", //$NON-NLS-1$
							m_project)));
	}
	
	/**
	 * Retrieve the properties from m_properties and set them correctly
	 */
	private void initializeProperties() {
		if (m_properties != null) {
			m_outputDir = m_properties.getProperty(IntelliJUtil.OUTPUT_DIR);
			m_webRoot = m_properties.getProperty(IntelliJUtil.WEB_CONTENT);
			// These keys are removed so findScanTargets does not copy them into the build info
			// along with the rest.
			m_properties.remove(IntelliJUtil.OUTPUT_DIR);
			m_properties.remove(IntelliJUtil.WEB_CONTENT);
		}
	}
}

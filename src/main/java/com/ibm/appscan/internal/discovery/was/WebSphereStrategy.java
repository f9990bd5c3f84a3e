package com.ibm.appscan.internal.discovery.was;

import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.model.CustomTargetInfo;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.common.model.IScanTargetMinProxy;
import com.ibm.appscan.common.model.IScanTargetProxy;
import com.ibm.appscan.common.model.ScanTargetStrategy;
import com.ibm.appscan.discovery.IStrategyFactoryRegistry;
import com.ibm.appscan.discovery.Strategy;
import com.ibm.appscan.discovery.was.Messages;
import com.ibm.appscan.internal.discovery.was.compilers.WebSphereJSPCompilerDefinition;
import com.ibm.appscan.internal.discovery.was.compilers.WebSphereJSPCompilerType;

import java.io.File;
import java.util.Set;

/**
 * Discovery strategy for WebSphere application servers.
 * 
 *
 */
public class WebSphereStrategy extends Strategy {
	private static final String PROFILES = "profiles";  //$NON-NLS-1$
	
	/** Directory of the object */
	protected File m_home;
	/** Strategy registry to be used when finding a strategy for the sub directories */
	protected IStrategyFactoryRegistry m_registry;
	/** The JSP compiler to be used with this profile's build module targets */
	protected WebSphereJSPCompilerDefinition m_jspCompiler = null;

	/**
	 * Default constructor for reflection by plugins
	 */
	public WebSphereStrategy() {
	}
	
	/**
	 * Construct a WebSphere strategy object based on the supplied location
	 * @param serverHome
	 * @param registry
	 * @param jspCompiler 
	 */
	WebSphereStrategy(File serverHome, IStrategyFactoryRegistry registry, WebSphereJSPCompilerDefinition jspCompiler) {
		m_home = serverHome;
		m_registry = registry;
		m_jspCompiler = jspCompiler;
	}
	
	/**
	 * Get the server home
	 * @return server home
	 */
	protected File getServerHome() {
		return m_home;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.appscan.discovery.Strategy#init(java.io.File, com.ibm.appscan.discovery.IStrategyFactoryRegistry)
	 */
	@Override
	public void init(File directory, IStrategyFactoryRegistry registry) {
		// getServerHome is overridden by the profile strategy and reads m_home, so m_home must be
		// set before it is called.
		m_home = directory;
		m_registry = registry;
		
		File serverHome = getServerHome();
		
		// With no server home, m_jspCompiler keeps its previous value, which is null on a fresh
		// instance.
		if (serverHome != null) {
			// autoCreate can give null when the path is not a supported install; getType then
			// falls back to the text without a version.
			m_jspCompiler = (WebSphereJSPCompilerDefinition)
				new WebSphereJSPCompilerType().autoCreate(serverHome.getPath());
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.appscan.common.model.IScanTarget#getName()
	 */
	@Override
	public String getName() {
		// Needs m_home set by init or the constructor; the default constructor leaves it null.
		return m_home.getName();
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.appscan.common.model.IScanTarget#getType()
	 */
	@Override
	public String getType() {
		String version = m_jspCompiler == null ? null : m_jspCompiler.getVersion();
		
		if (version == null) {
			return Messages.getMessage("was.server"); //$NON-NLS-1$
		}
		return Messages.getMessage("wasX.server", version); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.appscan.common.model.IScanTarget#getPath()
	 */
	@Override
	public String getPath() {
		return m_home.getPath();
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.appscan.common.model.IScanTarget#getStrategyClass()
	 */
	@Override
	public String getStrategyClass() {
		return getClass().getName();
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.appscan.discovery.Strategy#handlesIncludesExcludes()
	 */
	@Override
	public boolean handlesIncludesExcludes() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.appscan.common.model.ScanTargetStrategy#findScanTargets(com.ibm.appscan.common.model.IScanTargetProxy, com.ibm.appscan.common.IProgress)
	 */
	@Override
	public void findScanTargets(IScanTargetProxy proxy, IProgress progress) {
		// listFiles gives null when profiles is missing or is not a directory, which yields no
		// targets.
		File[] profiles = new File(m_home, PROFILES).listFiles();
		
		if (profiles != null) {
			for (File profile : profiles) {
				// Plain files and directories without the port definition marker are skipped.
				if (ProfileUtil.isProfile(profile)) {
					// Each profile shares this server's registry and JSP compiler and does not
					// detect its own.
					ScanTargetStrategy strategy = new WebSphereProfileStrategy(profile, m_registry, m_jspCompiler);
					CustomTargetInfo info = new CustomTargetInfo();
					
					// The patterns are copied into each profile target's own info.
					info.getIncludes().addAll(proxy.getIncludes());
					info.getExcludes().addAll(proxy.getExcludes());
					proxy.newScanTarget(strategy, info);
				}
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.appscan.discovery.Strategy#findScanFiles(com.ibm.appscan.common.model.IScanTargetMinProxy, com.ibm.appscan.common.IProgress)
	 */
	@Override
	protected Set<IScanFile> findScanFiles(IScanTargetMinProxy proxy, IProgress progress) {
		return null;
	}
}

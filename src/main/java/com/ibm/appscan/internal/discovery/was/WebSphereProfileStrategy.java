package com.ibm.appscan.internal.discovery.was;

import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.model.CustomTargetInfo;
import com.ibm.appscan.common.model.IScanTargetProxy;
import com.ibm.appscan.common.model.ScanTargetStrategy;
import com.ibm.appscan.common.utils.DirectoryUtil;
import com.ibm.appscan.discovery.IStrategyFactoryRegistry;
import com.hcl.appscan.discovery.java.utils.IJavaStrategy;
import com.ibm.appscan.discovery.jsp.compilers.JSPCompilerClasspathContributor;
import com.ibm.appscan.discovery.was.Messages;
import com.ibm.appscan.internal.discovery.was.compilers.WebSphereJSPCompilerDefinition;

import java.io.File;
import java.io.IOException;

/**
 * Scan target strategy that handles a single WebSphere profile
 *
 */
public class WebSphereProfileStrategy extends WebSphereStrategy {
	private static final String APPS = "installedApps"; //$NON-NLS-1$

	/**
	 * Construct empty profile strategy
	 */
	public WebSphereProfileStrategy() {
		super();
	}

	/**
	 * Construct a Profile strategy object based on the supplied location
	 * @param profileHome
	 * @param registry
	 * @param jspCompiler
	 */
	WebSphereProfileStrategy(File profileHome, IStrategyFactoryRegistry registry, WebSphereJSPCompilerDefinition jspCompiler) {
		super(profileHome, registry, jspCompiler);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.appscan.internal.discovery.was.WebSphereStrategy#getServerHome()
	 */
	@Override
	protected File getServerHome() {
		// The server home is two levels above the profile, so the JSP compiler comes from the
		// install rather than the profile.
		return ProfileUtil.getServerHome(m_home);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.appscan.internal.discovery.was.WebSphereStrategy#getType()
	 */
	@Override
	public String getType() {
		String version = m_jspCompiler == null ? null : m_jspCompiler.getVersion();
		
		if (version == null) {
			return Messages.getMessage("was.profile");
		}
		return Messages.getMessage("wasX.profile", version);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.appscan.discovery.Strategy#handlesIncludesExcludes()
	 */
	@Override
	public boolean handlesIncludesExcludes() {
		// The server strategy copies the proxy's includes and excludes into each profile target's
		// info, so this strategy does not apply them itself.
		return false;
	}
	
	/**
	 * Modules with no matching strategy are skipped. With a JSP compiler known, Java strategies
	 * get it on their classpath, and other strategies get its name as jsp_compiler build info.
	 */
	private void createTarget(final IScanTargetProxy proxy, File module) {
		ScanTargetStrategy strategy = m_registry.getStrategy(module);
		
		if (strategy != null) {
			if (m_jspCompiler == null) {
				proxy.newScanTarget(strategy);
			} else {
				if (strategy instanceof IJavaStrategy) {
					((IJavaStrategy)strategy).addClasspathContributor(new JSPCompilerClasspathContributor(m_jspCompiler.getName()));
					proxy.newScanTarget(strategy);
				} else {
					CustomTargetInfo info = new CustomTargetInfo();
					info.getBuildInfos().put("jsp_compiler", m_jspCompiler.getName());
					proxy.newScanTarget(strategy, info);
				}
			}
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.appscan.internal.discovery.was.WebSphereStrategy#findScanTargets(com.ibm.appscan.common.model.IScanTargetProxy, com.ibm.appscan.common.IProgress)
	 */
	@Override
	public void findScanTargets(final IScanTargetProxy proxy, IProgress progress) {
		try {
			// Only the installedApps tree under the profile is searched. An IO failure ends the
			// walk and is reported, not thrown.
			DirectoryUtil.walk(new File(m_home, APPS), new DirectoryUtil.TreeVisitor() {
				/**
				 * Create a build target if the file or directory is an .ear or .rar module
				 * @param fileOrDirectory file or directory to check
				 * @return true if a target is created
				 */
				private boolean isModule(File fileOrDirectory){
					// Matching ignores case, so APP.EAR counts too. The check also creates the
					// target, so each call on a module adds another one.
					final String name = fileOrDirectory.getName().toLowerCase();
					if(name.endsWith(".ear") || name.endsWith(".rar"))
					{
						createTarget(proxy, fileOrDirectory);
						return true;
					}
					return false;
				}

				/*
				 * (non-Javadoc)
				 * @see com.ibm.appscan.common.utils.DirectoryUtil.TreeVisitor#visitFile(java.io.File)
				 */
				@Override
				protected boolean visitFile(File file) throws IOException {
					// A module file still gets its target, and the walk always goes on.
					isModule(file);
					return true;
				}

				/*
				 * (non-Javadoc)
				 * @see com.ibm.appscan.common.utils.DirectoryUtil.TreeVisitor#preVisitDirectory(java.io.File)
				 */
				@Override
				protected boolean preVisitDirectory(File directory) throws IOException {
					// False once the directory has itself become a target, true for any other
					// directory.
					return !isModule(directory);
				}
			});
		} catch (IOException e) {
			proxy.getErrorManager().reportError(e.getMessage(), e);
		}
	}
}

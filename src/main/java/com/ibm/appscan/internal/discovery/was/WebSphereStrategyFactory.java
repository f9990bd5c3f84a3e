/*
 * Decides whether a directory is a WebSphere server home or a profile inside one, and builds the
 * matching strategy. It first tries to create a JSP compiler definition from the directory itself,
 * and success marks a server home. Otherwise, if the directory holds the profile marker file, it
 * climbs to the server home and tries again, so the resulting WebSphereProfileStrategy gets that
 * server's compiler.
 */
package com.ibm.appscan.internal.discovery.was;

import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.discovery.IStrategyFactory;
import com.ibm.appscan.discovery.IStrategyFactoryRegistry;
import com.ibm.appscan.discovery.Strategy;
import com.ibm.appscan.internal.discovery.was.compilers.WebSphereJSPCompilerDefinition;
import com.ibm.appscan.internal.discovery.was.compilers.WebSphereJSPCompilerType;

import java.io.File;

/**
 * Factory for WebSphere and WebSphere profile strategies.
 * 
 *
 */
public class WebSphereStrategyFactory implements IStrategyFactory {

	/*
	 * (non-Javadoc)
	 * @see com.ibm.appscan.discovery.IStrategyFactory#createStrategy(java.io.File, com.ibm.appscan.discovery.IStrategyFactoryRegistry)
	 */
	@Override
	public Strategy createStrategy(File fileOrDirectory,
			IStrategyFactoryRegistry registry) {
		WebSphereJSPCompilerDefinition jspCompiler = null;
		WebSphereJSPCompilerType jspCompilerType = new WebSphereJSPCompilerType();
		String path = fileOrDirectory.getPath();
		
		// A non-null definition means the directory is itself a server home with a recognized
		// version, so it is treated as a server rather than a profile.
		jspCompiler = (WebSphereJSPCompilerDefinition) jspCompilerType.autoCreate(path);
		if (jspCompiler != null) {
			return new WebSphereStrategy(fileOrDirectory, registry, jspCompiler);
		} else if (ProfileUtil.isProfile(fileOrDirectory)) {
			// Two levels up from the profile, e.g. /opt/WAS/profiles/AppSrv01 gives /opt/WAS; this
			// is null when the profile sits too close to the filesystem root.
			File serverHome = ProfileUtil.getServerHome(fileOrDirectory); 
			
			if (serverHome != null) {
				path = serverHome.getPath();
				jspCompiler = (WebSphereJSPCompilerDefinition) jspCompilerType.autoCreate(path);
				if (jspCompiler != null) {
					return new WebSphereProfileStrategy(fileOrDirectory, registry, jspCompiler);
				}
			}
		}
		// Reached for a directory that is neither a server home nor a profile, or a profile whose
		// server home has no recognized version.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.appscan.discovery.IStrategyFactory#isBuildOutput()
	 */
	@Override
	public boolean isBuildOutput() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.appscan.discovery.IStrategyFactory#loadUniqueTarget(com.ibm.appscan.common.model.IScan)
	 */
	@Override
	public void loadUniqueTarget(IScan scan) {
	}
}

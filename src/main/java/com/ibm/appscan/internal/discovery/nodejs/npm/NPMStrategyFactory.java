/*
 * Decides whether a directory is an npm project root and builds an NPMStrategy for it.
 * createStrategy requires a directory holding a package.json file that lies outside any
 * node_modules path and has a name and a version. Any failed check or exception yields null.
 */
package com.ibm.appscan.internal.discovery.nodejs.npm;

import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.discovery.IStrategyFactory;
import com.ibm.appscan.discovery.IStrategyFactoryRegistry;
import com.ibm.appscan.discovery.Strategy;
import com.ibm.appscan.discovery.nodejs.INodeJSConstants;

import java.io.File;

/**
 * NPM strategy factory
 *
 */
public class NPMStrategyFactory implements IStrategyFactory, INodeJSConstants {

	public Strategy createStrategy(File fileOrDirectory,
			IStrategyFactoryRegistry registry) {
		
		try {
			if (!fileOrDirectory.isDirectory()) {
				return null;
			}
			File packageManifest = new File(fileOrDirectory, PACKAGE_JSON);
			if (!(packageManifest.isFile())) {
				return null;
			}
			if(!isValidNPMPackageFile(packageManifest)) {
				return null;
			}
			return new NPMStrategy(fileOrDirectory);
		} catch (Exception e) {
			return null;
		} 
	}
	
	private boolean isValidNPMPackageFile(File file) throws Exception {
		// Substring test on the resolved path, so /app/node_modules/lib/package.json is rejected,
		// as is any path with node_modules anywhere in a folder name.
		boolean isInNodeModulesDir = file.getCanonicalPath().contains(NODE_MODULES);
		boolean isValidNPMPackageFile = false;
		if(!isInNodeModulesDir) {
			PackageJsonReader npmPackage = new PackageJsonReader(file.getPath());
			if(npmPackage.getProjectName() != null && npmPackage.getVersion() != null) {
				isValidNPMPackageFile = true;
			}
		}
		return isValidNPMPackageFile;
	}

	public boolean isBuildOutput() {
		return false;
	}

	public void loadUniqueTarget(IScan scan) {
		// not supported
	}
}

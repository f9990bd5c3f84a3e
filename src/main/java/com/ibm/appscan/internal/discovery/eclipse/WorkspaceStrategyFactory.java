/*
 * Accepts a directory as an Eclipse workspace only when it contains the per-project metadata
 * folder, returning a WorkspaceStrategy for it and null otherwise.
 */
package com.ibm.appscan.internal.discovery.eclipse;

import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.discovery.IStrategyFactory;
import com.ibm.appscan.discovery.IStrategyFactoryRegistry;
import com.ibm.appscan.discovery.Strategy;

import java.io.File;

public class WorkspaceStrategyFactory implements IStrategyFactory {
	
	/**
	 * Resolved under the candidate directory, and it must be a directory, not a file.
	 */
	static final String DOT_PROJECTS_PATH = ".metadata/.plugins/org.eclipse.core.resources/.projects"; //$NON-NLS-1$
	/**
	 * WorkspaceStrategy looks for this name in the config directory to decide whether Eclipse can
	 * be run.
	 */
	static final String ECLIPSE_PROPS = "eclipse.properties"; //$NON-NLS-1$

	@Override
	public Strategy createStrategy(File fileOrDirectory, IStrategyFactoryRegistry registry) {
		File dotProjects = new File(fileOrDirectory, DOT_PROJECTS_PATH);
    	return dotProjects.isDirectory() ? new WorkspaceStrategy(fileOrDirectory) : null;
	}
	
	@Override
	public void loadUniqueTarget(IScan scan) {}
	
	@Override
	public boolean isBuildOutput() {
		return false;
	}
}

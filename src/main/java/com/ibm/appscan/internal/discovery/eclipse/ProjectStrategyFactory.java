/*
 * Recognizes an Eclipse project by its directory holding a .project file, or by the .project file
 * itself, and builds a ProjectStrategy whose workspace is the project directory's parent; any
 * other input yields null.
 */
package com.ibm.appscan.internal.discovery.eclipse;

import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.discovery.IStrategyFactory;
import com.ibm.appscan.discovery.IStrategyFactoryRegistry;
import com.ibm.appscan.discovery.Strategy;

import java.io.File;

public class ProjectStrategyFactory implements IStrategyFactory {
    
    private static final String DOT_PROJECT = ".project"; //$NON-NLS-1$
    
	@Override
	public Strategy createStrategy(File fileOrDirectory, IStrategyFactoryRegistry registry) {
		if (fileOrDirectory.isDirectory()) {
            // see if its a project
            File dotProject = new File( fileOrDirectory, DOT_PROJECT);
            // A directory counts only when .project inside it is a regular file, and the directory
            // name becomes the project name.
            return dotProject.isFile() ? new ProjectStrategy(fileOrDirectory.getParentFile(), fileOrDirectory.getName()) : null;
        } else {
            // For a path like ws/app/.project, the workspace is ws and the project is app.
            return DOT_PROJECT.equals(fileOrDirectory.getName()) ? new ProjectStrategy(fileOrDirectory.getParentFile().getParentFile(), 
                fileOrDirectory.getParentFile().getName()) : null;
        }
	}
	
	@Override
	public void loadUniqueTarget(IScan scan) {}

	@Override
	public boolean isBuildOutput() {
		return false;
	}
}

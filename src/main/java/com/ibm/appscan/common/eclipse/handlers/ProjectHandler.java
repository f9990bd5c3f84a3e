/*
 * Base for handlers that report the locations of one named project in the running Eclipse
 * workspace. It captures the workspace root once, at construction, and leaves the output directory
 * and source roots to subclasses; callers check projectExists before using the getters.
 */
package com.ibm.appscan.common.eclipse.handlers;

import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.JavaModelException;

/**
 * Reads a project of the running workspace.
 */
public abstract class ProjectHandler {

	/**
	 * The root of the running workspace.
	 */
	protected IWorkspaceRoot m_root;

	/**
	 * The name of the project.
	 */
	protected String m_name;

	/**
	 * @param name The name of the project in the running workspace.
	 */
	public ProjectHandler(String name) {
		// Needs the Eclipse resources plug-in to be running; the root read here is reused by every
		// later lookup.
		m_root = ResourcesPlugin.getWorkspace().getRoot();
		m_name = name;
	}

	/**
	 * @return true if the workspace holds a project of this name; the getters assume it does.
	 */
	public boolean projectExists() {
		// getProject returns a handle even for a name with no project, so exists() is what tells
		// whether the project is really there.
		return m_root.getProject(m_name).exists();
	}

	/**
	 * @return The location of the project's output directory.
	 * @throws JavaModelException if the project cannot be read.
	 */
	public abstract String getOutputDir() throws JavaModelException;

	/**
	 * @return The locations of the project's source root directories, delimited by a semicolon.
	 * @throws JavaModelException if the project cannot be read.
	 */
	public abstract String getSourceRoots() throws JavaModelException;
}

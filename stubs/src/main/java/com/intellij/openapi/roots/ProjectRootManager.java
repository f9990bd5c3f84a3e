// Stands in for the IntelliJ platform's com.intellij.openapi.roots.ProjectRootManager (not served): the
// roots of all modules of a project.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The roots of a project.
 */
public class ProjectRootManager {

	private Project m_project;

	/**
	 * Made by the project (Project.getService).
	 * @param project the project.
	 */
	public ProjectRootManager(Project project) {
		m_project = project;
	}

	/**
	 * @param project a project.
	 * @return the project's root manager.
	 */
	public static ProjectRootManager getInstance(Project project) {
		return project.getService(ProjectRootManager.class);
	}

	/**
	 * @return the source roots (test sources included) of all modules.
	 */
	public VirtualFile[] getContentSourceRoots() {
		List<VirtualFile> roots = new ArrayList<VirtualFile>();
		for (Module module : ModuleManager.getInstance(m_project).getModules())
			Collections.addAll(roots, ModuleRootManager.getInstance(module).getSourceRoots(true));
		return roots.toArray(new VirtualFile[roots.size()]);
	}
}

// Stands in for the IntelliJ platform's com.intellij.openapi.roots.FileIndexFacade (not served): which
// module a file belongs to.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/**
 * File-to-module lookups of a project.
 */
public class FileIndexFacade {

	private Project m_project;

	/**
	 * Made by the project (Project.getService).
	 * @param project the project.
	 */
	public FileIndexFacade(Project project) {
		m_project = project;
	}

	/**
	 * @param project a project.
	 * @return the project's file index.
	 */
	public static FileIndexFacade getInstance(Project project) {
		return project.getService(FileIndexFacade.class);
	}

	/**
	 * @param file a file.
	 * @return the module whose content root holds the file (the innermost root wins), or null.
	 */
	public Module getModuleForFile(VirtualFile file) {
		Module found = null;
		int length = -1;
		for (Module module : ModuleManager.getInstance(m_project).getModules()) {
			for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
				String path = root.getPath();
				if ((file.getPath().equals(path) || file.getPath().startsWith(path + "/")) && path.length() > length) { //$NON-NLS-1$
					found = module;
					length = path.length();
				}
			}
		}
		return found;
	}
}

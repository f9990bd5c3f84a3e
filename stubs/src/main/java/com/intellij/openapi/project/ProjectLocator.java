// Stands in for the IntelliJ platform's com.intellij.openapi.project.ProjectLocator (not served): finds
// the open project a file belongs to.
package com.intellij.openapi.project;

import com.intellij.openapi.project.ex.ProjectManagerEx;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.List;

/**
 * Finds the project of a file.
 */
public class ProjectLocator {

	private static final ProjectLocator s_instance = new ProjectLocator();

	/**
	 * @return the locator.
	 */
	public static ProjectLocator getInstance() {
		return s_instance;
	}

	/**
	 * @param file a file.
	 * @return the open project whose directory holds the file, else the only open project, else null.
	 */
	public Project guessProjectForFile(VirtualFile file) {
		List<Project> projects = ProjectManagerEx.getInstanceEx().getOpenProjects();
		if (file != null) {
			for (Project project : projects) {
				// This is a plain path-prefix test, whereas IntelliJ asks each project's file
				// index whether the file is in its content.
				String base = project.getBasePath().replace(File.separatorChar, '/') + '/';
				if (file.getPath().startsWith(base))
					return project;
			}
		}
		return projects.size() == 1 ? projects.get(0) : null;
	}
}

// Stands in for the IntelliJ platform's com.intellij.openapi.roots.CompilerProjectExtension (not
// served): the project-wide compiler output folder.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;

/**
 * The compiler output of a project.
 */
public class CompilerProjectExtension {

	private String m_outputPath;

	/**
	 * Made by the project (Project.getService).
	 * @param project the project.
	 */
	public CompilerProjectExtension(Project project) {
	}

	/**
	 * @param project a project.
	 * @return the project's compiler settings.
	 */
	public static CompilerProjectExtension getInstance(Project project) {
		return project.getService(CompilerProjectExtension.class);
	}

	/**
	 * @param path the project's output folder.
	 */
	public void setCompilerOutputPath(String path) {
		// A plain file path is stored here, whereas IntelliJ's setCompilerOutputPath takes a URL.
		m_outputPath = path;
	}

	/**
	 * @return the project's output folder, or null if none is set.
	 */
	public String getCompilerOutputPathString() {
		return m_outputPath;
	}
}

// Stands in for the IntelliJ platform's com.intellij.psi.PsiManager (not served): the parsed files of a project.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.PsiJavaFileImpl;

/**
 * Parsed files.
 */
public class PsiManager {

	private Project m_project;

	/**
	 * Made by the project (Project.getService).
	 * @param project the project.
	 */
	public PsiManager(Project project) {
		m_project = project;
	}

	/**
	 * @param project a project.
	 * @return its PSI manager.
	 */
	public static PsiManager getInstance(Project project) {
		return project.getService(PsiManager.class);
	}

	/**
	 * @param file a file.
	 * @return the parsed Java file, or null if it is not a Java source file.
	 */
	public PsiFile findFile(VirtualFile file) {
		// Gives null for every file not ending in .java, where the platform also returns PsiFiles
		// of other types.
		return file != null && "java".equals(file.getExtension()) && file.exists() ? new PsiJavaFileImpl(m_project, file) : null; //$NON-NLS-1$
	}
}

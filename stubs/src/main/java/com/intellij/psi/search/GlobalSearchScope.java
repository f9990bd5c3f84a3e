// Stands in for the IntelliJ platform's com.intellij.psi.search.GlobalSearchScope (not served): the
// files a search covers, here the source roots of the project's modules.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;

/**
 * A search scope.
 */
public class GlobalSearchScope {

	private VirtualFile[] m_roots;

	private GlobalSearchScope(VirtualFile[] roots) {
		m_roots = roots;
	}

	/**
	 * @param project a project.
	 * @return the scope of all its source roots.
	 */
	public static GlobalSearchScope allScope(Project project) {
		// Covers only the content source roots, where the platform's allScope also covers
		// libraries and the JDK.
		return new GlobalSearchScope(ProjectRootManager.getInstance(project).getContentSourceRoots());
	}

	/**
	 * @return the roots searched.
	 */
	public VirtualFile[] getRoots() {
		return m_roots.clone();
	}
}

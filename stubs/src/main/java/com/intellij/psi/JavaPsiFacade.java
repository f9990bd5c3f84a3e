// Stands in for the IntelliJ platform's com.intellij.psi.JavaPsiFacade (not served): finds Java classes of a project.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.PsiJavaFileImpl;
import com.intellij.psi.search.GlobalSearchScope;

/**
 * Finds Java classes.
 */
public class JavaPsiFacade {

	private Project m_project;

	/**
	 * Made by the project (Project.getService).
	 * @param project the project.
	 */
	public JavaPsiFacade(Project project) {
		m_project = project;
	}

	/**
	 * @param project a project.
	 * @return its facade.
	 */
	public static JavaPsiFacade getInstance(Project project) {
		return project.getService(JavaPsiFacade.class);
	}

	/**
	 * @param qualifiedName a fully qualified class name (a nested class: "a.Outer.Inner" is looked
	 *            for in Outer.java).
	 * @param scope the source roots to look in.
	 * @return the class from its source file, or null if no source root has it.
	 */
	public PsiClass findClass(String qualifiedName, GlobalSearchScope scope) {
		// Only source files under the scope's roots are searched, by path; the platform's
		// findClass also finds compiled library and JDK classes in the scope through its indexes.
		String path = qualifiedName;
		while (true) {
			for (VirtualFile root : scope.getRoots()) {
				VirtualFile file = root.findFileByRelativePath(path.replace('.', '/') + ".java"); //$NON-NLS-1$
				if (file != null) {
					PsiClass found = new PsiJavaFileImpl(m_project, file).findClass(qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1));
					if (found != null)
						return found;
				}
			}
			int dot = path.lastIndexOf('.');
			if (dot < 0)
				return null;
			path = path.substring(0, dot);
		}
	}
}

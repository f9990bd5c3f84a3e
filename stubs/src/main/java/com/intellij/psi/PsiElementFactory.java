// Stands in for the IntelliJ platform's com.intellij.psi.PsiElementFactory (not served): makes new source elements.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.PsiJavaFileImpl;

/**
 * Makes source elements.
 */
public interface PsiElementFactory {

	/**
	 * @param packageName a package.
	 * @return the statement "import <package>.*;".
	 */
	PsiImportStatement createImportStatementOnDemand(String packageName);

	/**
	 * Access to the factory.
	 */
	class SERVICE {

		/**
		 * @param project a project.
		 * @return the factory.
		 */
		public static PsiElementFactory getInstance(Project project) {
			// Ignores the project, where the platform returns that project's own factory service.
			return packageName -> PsiJavaFileImpl.newImport(packageName, true);
		}
	}
}

// Stands in for the IntelliJ platform's com.intellij.psi.PsiJavaFile (not served): a parsed Java source file.
package com.intellij.psi;

/**
 * A Java source file.
 */
public interface PsiJavaFile extends PsiFile {

	/**
	 * @return the import statements.
	 */
	PsiImportList getImportList();
}

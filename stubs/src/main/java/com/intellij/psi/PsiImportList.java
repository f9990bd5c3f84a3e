// Stands in for the IntelliJ platform's com.intellij.psi.PsiImportList (not served): the import statements of a Java file.
package com.intellij.psi;

/**
 * Import statements.
 */
public interface PsiImportList extends PsiElement {

	/**
	 * @return the (non-static) import statements.
	 */
	PsiImportStatement[] getImportStatements();

	/**
	 * Adds an import statement after the others (writes the file).
	 * @param element an import statement.
	 * @return the element.
	 */
	PsiElement add(PsiElement element);
}

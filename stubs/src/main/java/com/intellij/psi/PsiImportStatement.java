// Stands in for the IntelliJ platform's com.intellij.psi.PsiImportStatement (not served): an import statement.
package com.intellij.psi;

/**
 * An import statement.
 */
public interface PsiImportStatement extends PsiElement {

	/**
	 * @return the imported class, or the package of an on-demand import.
	 */
	String getQualifiedName();
}

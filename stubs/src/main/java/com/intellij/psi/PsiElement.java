// Stands in for the IntelliJ platform's com.intellij.psi.PsiElement (not served): an element of a parsed source file.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

/**
 * An element of a source file.
 */
public interface PsiElement {

	/**
	 * @return the source text of the element.
	 */
	String getText();

	/**
	 * @return the offsets of the element in its file.
	 */
	TextRange getTextRange();

	/**
	 * @return the file of the element.
	 */
	PsiFile getContainingFile();
}

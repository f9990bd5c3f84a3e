// Stands in for the IntelliJ platform's com.intellij.psi.PsiParameter (not served): a parameter of a method.
package com.intellij.psi;

/**
 * A method parameter.
 */
public interface PsiParameter extends PsiElement {

	/**
	 * @return its type.
	 */
	PsiType getType();
}

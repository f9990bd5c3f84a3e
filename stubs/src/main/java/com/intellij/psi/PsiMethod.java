// Stands in for the IntelliJ platform's com.intellij.psi.PsiMethod (not served): a method of a Java class.
package com.intellij.psi;

/**
 * A Java method.
 */
public interface PsiMethod extends PsiElement {

	/**
	 * @return its annotations and modifiers.
	 */
	PsiModifierList getModifierList();

	/**
	 * @return its parameters.
	 */
	PsiParameterList getParameterList();

	/**
	 * @return its return type.
	 */
	PsiType getReturnType();
}

// Stands in for the IntelliJ platform's com.intellij.psi.PsiParameterList (not served): the parameters of a method.
package com.intellij.psi;

/**
 * Method parameters.
 */
public interface PsiParameterList extends PsiElement {

	/**
	 * @return the parameters in order.
	 */
	PsiParameter[] getParameters();
}

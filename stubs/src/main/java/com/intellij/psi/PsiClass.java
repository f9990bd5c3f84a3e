// Stands in for the IntelliJ platform's com.intellij.psi.PsiClass (not served): a class of a Java source file.
package com.intellij.psi;

/**
 * A Java class.
 */
public interface PsiClass extends PsiElement {

	/**
	 * @param name a method name.
	 * @param checkBases true to look in the super classes too (the stand-in looks in the class only).
	 * @return the methods of that name declared in the class.
	 */
	PsiMethod[] findMethodsByName(String name, boolean checkBases);
}

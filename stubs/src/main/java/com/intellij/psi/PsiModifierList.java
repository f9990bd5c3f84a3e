// Stands in for the IntelliJ platform's com.intellij.psi.PsiModifierList (not served): the annotations and modifiers of a declaration.
package com.intellij.psi;

/**
 * Annotations and modifiers.
 */
public interface PsiModifierList extends PsiElement {

	/**
	 * Adds an annotation in front of the declaration (writes the file).
	 * @param qualifiedName the annotation's name as written.
	 * @return the file after the change.
	 */
	PsiElement addAnnotation(String qualifiedName);
}

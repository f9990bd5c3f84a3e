// Stands in for the IntelliJ platform's com.intellij.psi.PsiType (not served): a Java type as written and as resolved.
package com.intellij.psi;

/**
 * A Java type.
 */
public class PsiType {

	/**
	 * Text only, unlike the platform's abstract, kind-specific PsiType.
	 */
	private String m_canonicalText;

	/**
	 * @param canonicalText the type with its class names fully qualified.
	 */
	public PsiType(String canonicalText) {
		m_canonicalText = canonicalText;
	}

	/**
	 * @return the type with its class names fully qualified ("java.util.List<java.lang.String>").
	 */
	public String getCanonicalText() {
		return m_canonicalText;
	}
}

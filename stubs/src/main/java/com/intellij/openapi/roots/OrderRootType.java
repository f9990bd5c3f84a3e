// Stands in for the IntelliJ platform's com.intellij.openapi.roots.OrderRootType (not served): the kinds
// of library roots.
package com.intellij.openapi.roots;

/**
 * A kind of root of a library.
 */
public class OrderRootType {

	/**
	 * Compiled classes (jars and class folders).
	 */
	public static final OrderRootType CLASSES = new OrderRootType("CLASSES"); //$NON-NLS-1$

	/**
	 * Sources.
	 */
	public static final OrderRootType SOURCES = new OrderRootType("SOURCES"); //$NON-NLS-1$

	private String m_name;

	private OrderRootType(String name) {
		m_name = name;
	}

	@Override
	public String toString() {
		return m_name;
	}
}

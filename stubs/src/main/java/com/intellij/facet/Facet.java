// Stands in for the IntelliJ platform's com.intellij.facet.Facet (not served): a facet of a module.
package com.intellij.facet;

/**
 * A facet: a typed, named part of a module's set-up (web, Spring, ...).
 */
public class Facet {

	private String m_type;
	private String m_name;

	/**
	 * @param type the facet type id ("web").
	 * @param name the facet name ("Web").
	 */
	public Facet(String type, String name) {
		m_type = type;
		m_name = name;
	}

	/**
	 * @return the facet name.
	 */
	public String getName() {
		return m_name;
	}
}

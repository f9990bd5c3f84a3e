// Stands in for the IntelliJ platform's com.intellij.openapi.module.ModuleType (not served): a kind of
// module, known by its id.
package com.intellij.openapi.module;

/**
 * A module type.
 */
public class ModuleType {

	private String m_id;

	/**
	 * @param id the type id.
	 */
	public ModuleType(String id) {
		m_id = id;
	}

	/**
	 * @return the type id.
	 */
	public String getId() {
		return m_id;
	}

	@Override
	public String toString() {
		return m_id;
	}
}

// Stand-in for com.ibm.appscan.frameworks.highlevelapi.synthmethod.Local of the framework-modelling
// engine (not to be had): a local variable of a synthetic method.
package com.ibm.appscan.frameworks.highlevelapi.synthmethod;

/**
 * A typed local variable.
 */
public class Local implements Param {
	private final String m_name;
	private final String m_declaredVDBType;

	Local(String name, String declaredVDBType) {
		m_name = name;
		m_declaredVDBType = declaredVDBType;
	}

	/**
	 * @return the variable's name
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * @return its dotted type name
	 */
	public String getDeclaredVDBType() {
		return m_declaredVDBType;
	}

	@Override
	public String toString() {
		return m_name;
	}
}

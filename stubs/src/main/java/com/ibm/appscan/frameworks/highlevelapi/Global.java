// Stand-in for com.ibm.appscan.frameworks.highlevelapi.Global of the framework-modelling engine (not
// to be had): a global variable of the models.
package com.ibm.appscan.frameworks.highlevelapi;

import com.ibm.appscan.frameworks.highlevelapi.synthmethod.Param;

/**
 * A named global.
 */
public class Global implements Param {
	private final String m_name;

	/**
	 * @param name the global's name
	 */
	public Global(String name) {
		m_name = name;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return m_name;
	}

	@Override
	public String toString() {
		return "global " + m_name;
	}
}

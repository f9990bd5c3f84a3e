// Stand-in for com.ibm.appscan.frameworks.highlevelapi.synthmethod.Taint of the framework-modelling
// engine (not to be had): a value that comes from the user (a request input).
package com.ibm.appscan.frameworks.highlevelapi.synthmethod;

/**
 * A tainted value, named after the request parameter it comes from when that is known.
 */
public class Taint implements Param {
	private final String m_paramName;

	private Taint(String paramName) {
		m_paramName = paramName;
	}

	/**
	 * @return an unnamed taint
	 */
	public static Taint taint() {
		return new Taint(null);
	}

	/**
	 * @param paramName the request parameter's name
	 * @return a taint from that parameter
	 */
	public static Taint taintWithParamName(String paramName) {
		return new Taint(paramName);
	}

	@Override
	public String toString() {
		return m_paramName == null ? "taint" : "taint(" + m_paramName + ")";
	}
}

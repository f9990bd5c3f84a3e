// Stand-in for com.ibm.appscan.frameworks.highlevelapi.synthmethod.Taint of the framework-modelling
// engine (not to be had): a value that comes from the user (a request input).
package com.ibm.appscan.frameworks.highlevelapi.synthmethod;

import java.util.Objects;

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

	/**
	 * Taints from the same parameter are equal, so a handler can find a taint it made before.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Taint && Objects.equals(((Taint) o).m_paramName, m_paramName);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(m_paramName);
	}

	@Override
	public String toString() {
		return m_paramName == null ? "taint" : "taint(" + m_paramName + ")";
	}
}

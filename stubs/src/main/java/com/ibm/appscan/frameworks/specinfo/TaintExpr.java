// Stand-in for com.ibm.appscan.frameworks.specinfo.TaintExpr of the framework-modelling engine (not to
// be had): a tainted value (user input).
package com.ibm.appscan.frameworks.specinfo;

/**
 * A tainted value from a named parameter.
 */
public class TaintExpr extends NonVoidSyntheticExpr {
	private final String m_parameterName;

	private TaintExpr(String parameterName) {
		m_parameterName = parameterName;
	}

	/**
	 * @param parameterName the parameter the value comes from
	 * @return the expression
	 */
	public static TaintExpr makeForParameter(String parameterName) {
		return new TaintExpr(parameterName);
	}

	@Override
	public String toString() {
		return "taint(" + m_parameterName + ")";
	}
}

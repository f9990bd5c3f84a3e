// Stand-in for com.ibm.appscan.frameworks.specinfo.GlobalRefExpr of the framework-modelling engine (not to
// be had): a global variable by name.
package com.ibm.appscan.frameworks.specinfo;

/**
 * A global, such as "request.user".
 */
public class GlobalRefExpr extends NonVoidSyntheticExpr {
	private final String m_globalId;

	private GlobalRefExpr(String globalId) {
		m_globalId = globalId;
	}

	/**
	 * @param globalId the global's name
	 * @return the expression
	 */
	public static GlobalRefExpr make(String globalId) {
		return new GlobalRefExpr(globalId);
	}

	@Override
	public String toString() {
		return "global " + m_globalId;
	}
}

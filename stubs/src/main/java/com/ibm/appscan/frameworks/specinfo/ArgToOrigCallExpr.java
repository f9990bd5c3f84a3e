// Stand-in for com.ibm.appscan.frameworks.specinfo.ArgToOrigCallExpr of the framework-modelling engine (not to
// be had): an argument (or the result) of the replaced call.
package com.ibm.appscan.frameworks.specinfo;

/**
 * Argument i of the replaced call (0 is the receiver); -1 is the call's result.
 */
public class ArgToOrigCallExpr extends AssignableSyntheticExpr {
	private final int m_index;

	private ArgToOrigCallExpr(int index) {
		m_index = index;
	}

	/**
	 * @param index the argument index, or -1 for the result
	 * @return the expression
	 */
	public static ArgToOrigCallExpr make(int index) {
		return new ArgToOrigCallExpr(index);
	}

	@Override
	public String toString() {
		return m_index < 0 ? "result" : "arg" + m_index;
	}
}

// Stand-in for com.ibm.wala.ssa.SymbolTable of the WALA analysis library (not served here): the
// constants of a method's SSA form by value number.
package com.ibm.wala.ssa;

import java.util.Map;

/**
 * The constant values of a method, by value number.
 */
public class SymbolTable {
	private final Map<Integer, Object> m_constants;

	/**
	 * @param constants the constant values by value number
	 */
	public SymbolTable(Map<Integer, Object> constants) {
		m_constants = constants;
	}

	/**
	 * @param vn a value number
	 * @return true when the value is a string constant
	 */
	public boolean isStringConstant(int vn) {
		return m_constants.get(vn) instanceof String;
	}

	/**
	 * @param vn the value number of a string constant
	 * @return the string
	 */
	public String getStringValue(int vn) {
		return (String) m_constants.get(vn);
	}
}

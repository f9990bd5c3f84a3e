// Stand-in for com.ibm.appscan.frameworks.analyzers.generic.StringConstantFlow of the
// framework-modelling engine (not to be had): which string constants reach a value.
package com.ibm.appscan.frameworks.analyzers.generic;

import com.ibm.wala.ssa.DefUse;
import com.ibm.wala.ssa.IR;

import java.util.Collection;
import java.util.Collections;

/**
 * String constants flowing to values within one method.
 */
public class StringConstantFlow {
	private final IR m_ir;

	private StringConstantFlow(IR ir) {
		m_ir = ir;
	}

	/**
	 * @param ir the method's IR
	 * @param du its def-use
	 * @return the flow for that method
	 */
	public static StringConstantFlow makeIntraproc(IR ir, DefUse du) {
		return new StringConstantFlow(ir);
	}

	/**
	 * @param vn a value number
	 * @return the string constant the value is, or nothing when it is not a string constant
	 */
	public Collection<String> findIntraprocStringsFlowingToVar(int vn) {
		if (m_ir.getSymbolTable().isStringConstant(vn)) {
			return Collections.singleton(m_ir.getSymbolTable().getStringValue(vn));
		}
		return Collections.emptySet();
	}
}

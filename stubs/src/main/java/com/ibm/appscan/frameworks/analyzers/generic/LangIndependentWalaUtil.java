// Stand-in for com.ibm.appscan.frameworks.analyzers.generic.LangIndependentWalaUtil of the
// framework-modelling engine (not to be had): gets the SSA form of methods.
package com.ibm.appscan.frameworks.analyzers.generic;

import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.ipa.callgraph.AnalysisCache;
import com.ibm.wala.ssa.DefUse;
import com.ibm.wala.ssa.IR;
import com.ibm.wala.ssa.SSAInstruction;
import com.ibm.wala.ssa.SymbolTable;

import java.util.Collections;
import java.util.Iterator;

/**
 * IR and def-use access.
 */
public class LangIndependentWalaUtil {

	/**
	 * Building SSA from bytecode is the analysis engine's work, which this stand-in does not do: the
	 * IR holds no instructions and no constants. Parameter i has value number i + 1, and its source
	 * name is the method's local variable name at bytecode index 0.
	 * @param method a method
	 * @param cache the cache
	 * @return the method's IR without instructions
	 */
	public static IR getIR(final IMethod method, AnalysisCache cache) {
		return new IR() {
			@Override
			public Iterator<SSAInstruction> iterateNormalInstructions() {
				return Collections.<SSAInstruction>emptyList().iterator();
			}

			@Override
			public String[] getLocalNames(int index, int vn) {
				// the local slot of a parameter: long and double parameters take two slots
				int slot = 0;
				for (int i = 0; i < vn - 1; i++) {
					String type = method.getParameterType(i).getName().toString();
					slot += type.equals("J") || type.equals("D") ? 2 : 1; //$NON-NLS-1$ //$NON-NLS-2$
				}
				return new String[] { method.getLocalVariableName(0, slot) };
			}

			@Override
			public int getParameter(int i) {
				return i + 1;
			}

			@Override
			public SymbolTable getSymbolTable() {
				return new SymbolTable(Collections.<Integer, Object>emptyMap());
			}
		};
	}

	/**
	 * @param ir an IR
	 * @param cache the cache
	 * @return the definitions and uses of its values
	 */
	public static DefUse getDU(IR ir, AnalysisCache cache) {
		return new DefUse(ir);
	}
}

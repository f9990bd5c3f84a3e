// Stand-in for com.ibm.appscan.frameworks.analyzers.generic.LangIndependentWalaUtil of the
// framework-modelling engine (not to be had): gets the SSA form of methods.
package com.ibm.appscan.frameworks.analyzers.generic;

import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.ipa.callgraph.AnalysisCache;
import com.ibm.wala.ssa.DefUse;
import com.ibm.wala.ssa.IR;
import com.ibm.wala.util.debug.UnimplementedError;

/**
 * IR and def-use access.
 */
public class LangIndependentWalaUtil {

	/**
	 * Building SSA from bytecode is the analysis engine's work, which this stand-in does not do.
	 * @param method a method
	 * @param cache the cache
	 * @return never
	 * @throws UnimplementedError always: no IR builder is present
	 */
	public static IR getIR(IMethod method, AnalysisCache cache) {
		throw new UnimplementedError("no IR builder without the analysis engine: " + method); //$NON-NLS-1$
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

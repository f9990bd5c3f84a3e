// Stand-in for com.ibm.wala.ssa.IR of the WALA analysis library (not served here): a method's SSA
// form, built by the analysis engine.
package com.ibm.wala.ssa;

import java.util.Iterator;

/**
 * The SSA form of one method.
 */
public abstract class IR {

	/**
	 * @return the instructions of the method body, in order
	 */
	public abstract Iterator<SSAInstruction> iterateNormalInstructions();

	/**
	 * @param index an instruction index
	 * @param vn a value number
	 * @return the source names of the value at that instruction (entries may be null)
	 */
	public abstract String[] getLocalNames(int index, int vn);

	/**
	 * @param i a parameter index, 0 being the receiver of an instance method
	 * @return the parameter's value number
	 */
	public abstract int getParameter(int i);

	/**
	 * @return the method's constants
	 */
	public abstract SymbolTable getSymbolTable();
}

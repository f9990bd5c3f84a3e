// Stand-in for com.ibm.wala.ssa.SSAInstruction of the WALA analysis library (not served here): one
// instruction of a method's SSA form; value numbers name its results and operands.
package com.ibm.wala.ssa;

/**
 * An SSA instruction.
 */
public abstract class SSAInstruction {
	/** The instruction's index in the method, or -1 when it has none. */
	public final int iindex;

	protected SSAInstruction(int iindex) {
		this.iindex = iindex;
	}

	/**
	 * @return the value number defined, or -1
	 */
	public abstract int getDef();

	/**
	 * @return the number of values used
	 */
	public abstract int getNumberOfUses();

	/**
	 * @param j the use index
	 * @return the value number of use j
	 */
	public abstract int getUse(int j);
}

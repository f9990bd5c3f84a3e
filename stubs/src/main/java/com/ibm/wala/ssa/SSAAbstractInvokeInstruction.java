// Stand-in for com.ibm.wala.ssa.SSAAbstractInvokeInstruction of the WALA analysis library (not
// served here): a call. Use 0 of an instance call is the receiver.
package com.ibm.wala.ssa;

import com.ibm.wala.classLoader.CallSiteReference;
import com.ibm.wala.types.MethodReference;

/**
 * A method call.
 */
public class SSAAbstractInvokeInstruction extends SSAInstruction {
	private final CallSiteReference m_site;
	private final int[] m_params;
	private final int m_result;

	/**
	 * @param iindex the instruction index
	 * @param site the call site
	 * @param params the argument value numbers, receiver first
	 * @param result the value number of the returned value, or -1
	 */
	public SSAAbstractInvokeInstruction(int iindex, CallSiteReference site, int[] params, int result) {
		super(iindex);
		m_site = site;
		m_params = params;
		// No exception value is kept; WALA's invoke instructions also define a value number for
		// the thrown exception, and the class is abstract there.
		m_result = result;
	}

	/**
	 * @return the call site
	 */
	public CallSiteReference getCallSite() {
		return m_site;
	}

	/**
	 * @return the method named at the call
	 */
	public MethodReference getDeclaredTarget() {
		return m_site.getDeclaredTarget();
	}

	/**
	 * @param i which returned value (0 is the normal result)
	 * @return its value number
	 */
	public int getReturnValue(int i) {
		return m_result;
	}

	@Override
	public int getDef() {
		return m_result;
	}

	@Override
	public int getNumberOfUses() {
		return m_params.length;
	}

	@Override
	public int getUse(int j) {
		return m_params[j];
	}
}

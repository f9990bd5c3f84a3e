// Stand-in for com.ibm.wala.classLoader.CallSiteReference of the WALA analysis library (not served
// here): a call site, by program counter and declared target.
package com.ibm.wala.classLoader;

import com.ibm.wala.types.MethodReference;

/**
 * A call site in a method.
 */
public class CallSiteReference {
	private final int m_programCounter;
	private final MethodReference m_declaredTarget;

	/**
	 * @param programCounter the instruction index of the call
	 * @param declaredTarget the method named at the call
	 */
	public CallSiteReference(int programCounter, MethodReference declaredTarget) {
		// WALA makes call sites through CallSiteReference.make with an invocation kind; this stub
		// records no kind.
		m_programCounter = programCounter;
		m_declaredTarget = declaredTarget;
	}

	/**
	 * @return the instruction index of the call
	 */
	public int getProgramCounter() {
		return m_programCounter;
	}

	/**
	 * @return the method named at the call
	 */
	public MethodReference getDeclaredTarget() {
		return m_declaredTarget;
	}
}

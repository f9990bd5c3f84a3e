// Stand-in for com.ibm.appscan.frameworks.specinfo.CallSiteReplacement of the framework-modelling engine (not to
// be had): a call in application code that the models replace by an assignment.
package com.ibm.appscan.frameworks.specinfo;

import java.util.Objects;

/**
 * Replaces the call to a method at one call site by an assignment.
 */
public class CallSiteReplacement {
	private final String m_targetSignature;
	private final int m_bytecodeIndex;
	private final int m_line;
	private final AssignmentExpr m_assignment;

	private CallSiteReplacement(String targetSignature, int bytecodeIndex, int line, AssignmentExpr assignment) {
		m_targetSignature = targetSignature;
		m_bytecodeIndex = bytecodeIndex;
		m_line = line;
		m_assignment = assignment;
	}

	/**
	 * @param targetSignature the called method's signature
	 * @param bytecodeIndex the call site's bytecode index
	 * @param line the call site's source line
	 * @param assignment what replaces the call
	 * @return the replacement
	 */
	public static CallSiteReplacement make(String targetSignature, int bytecodeIndex, int line, AssignmentExpr assignment) {
		return new CallSiteReplacement(targetSignature, bytecodeIndex, line, assignment);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CallSiteReplacement && o.toString().equals(toString());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(toString());
	}

	@Override
	public String toString() {
		return m_targetSignature + "@" + m_bytecodeIndex + " (line " + m_line + "): " + m_assignment;
	}
}

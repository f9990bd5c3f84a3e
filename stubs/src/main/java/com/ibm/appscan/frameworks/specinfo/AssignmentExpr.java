// Stand-in for com.ibm.appscan.frameworks.specinfo.AssignmentExpr of the framework-modelling engine (not to
// be had): the assignment a replaced call turns into.
package com.ibm.appscan.frameworks.specinfo;

import com.ibm.appscan.frameworks.util.FilePositionInfo;

import java.util.Objects;

/**
 * "left = right", reported at a position.
 */
public class AssignmentExpr {
	private final FilePositionInfo m_position;
	private final AssignableSyntheticExpr m_left;
	private final NonVoidSyntheticExpr m_right;

	private AssignmentExpr(FilePositionInfo position, AssignableSyntheticExpr left, NonVoidSyntheticExpr right) {
		m_position = position;
		m_left = left;
		m_right = right;
	}

	/**
	 * @param position where it is reported
	 * @param left what is assigned
	 * @param right the value
	 * @return the assignment
	 */
	public static AssignmentExpr make(FilePositionInfo position, AssignableSyntheticExpr left, NonVoidSyntheticExpr right) {
		return new AssignmentExpr(position, left, right);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof AssignmentExpr && o.toString().equals(toString());
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(toString());
	}

	@Override
	public String toString() {
		return m_left + " = " + m_right + " @" + m_position;
	}
}

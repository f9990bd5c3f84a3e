/*
 * Ranks severities by declaration order, lowest first, and gives each a string id. Code that
 * compares ordinals or calls compareTo relies on that order, so inserting or reordering constants
 * changes every such comparison.
 */
package com.ibm.appscan.result.model;

/**
 * Severity of a finding, declared from lowest to highest, so that ordinal order is severity order.
 */
public enum Severity {
	/** No severity: a finding that is not vulnerable, or a group without findings. */
	None("-1"), //$NON-NLS-1$
	Informational("0"), //$NON-NLS-1$
	Low("1"), //$NON-NLS-1$
	Medium("2"), //$NON-NLS-1$
	High("3"); //$NON-NLS-1$

	private final String m_id;

	private Severity(String id) {
		m_id = id;
	}

	/**
	 * Returns the id written into reports and used in the "severity_" message keys.
	 * @return the id, "0" (informational) to "3" (high), or "-1" for none
	 */
	public String getID() {
		return m_id;
	}
}

package com.ibm.appscan.common.model.validation;

/**
 * A problem found while a scan target was validated.
 */
public interface IValidationIssue
{
	/**
	 * How much an issue harms the scan.
	 */
	enum SEVERITY
	{
		/** The affected files cannot be analyzed. */
		SEVERE,
		/** The analysis of the affected files is incomplete. */
		MAJOR
	}

	/**
	 * @return the text shown to the user.
	 */
	String getIssueText();

	/**
	 * @return the severity of the issue.
	 */
	SEVERITY getSeverity();
}

/*
 * Records which scan file made an unmet reference and what that reference was. Only the reference
 * goes into the user text, through the missing.dependency message.
 */
package com.ibm.appscan.common.model.validation;

import com.ibm.appscan.common.Messages;

import java.io.File;

/**
 * A reference from a scan file that the build path does not satisfy, such as the package
 * "a.b.*". The text names only the reference, so the same gap found from many files reads the
 * same.
 */
public class MissingDependency implements IValidationIssue
{
	private File m_file;
	private File m_missing;
	private SEVERITY m_severity;

	/**
	 * @param scanFile the file that makes the reference.
	 * @param missingRef the reference that was not found.
	 * @param severity the severity.
	 */
	public MissingDependency(File scanFile, File missingRef, SEVERITY severity)
	{
		m_file = scanFile;
		m_missing = missingRef;
		m_severity = severity;
	}

	/**
	 * @return the file that makes the reference.
	 */
	public File getFile()
	{
		return m_file;
	}

	/**
	 * @return the reference that was not found.
	 */
	public File getMissingReference()
	{
		return m_missing;
	}

	@Override
	public String getIssueText()
	{
		// getPath gives the reference path exactly as the File was made, without resolving it
		// against any directory, and that path is the only message argument.
		return Messages.getMessage("missing.dependency", m_missing.getPath()); //$NON-NLS-1$
	}

	@Override
	public SEVERITY getSeverity()
	{
		return m_severity;
	}
}

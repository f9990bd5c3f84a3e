/*
 * A validation issue for one file. Its text is the error text as given and its severity is fixed
 * at creation, and nothing here checks or formats the values.
 */
package com.ibm.appscan.common.model.validation;

import java.io.File;

/**
 * A file that could not be compiled.
 */
public class CompileError implements IValidationIssue
{
	private File m_file;
	private String m_error;
	private SEVERITY m_severity;

	/**
	 * @param file the file that failed to compile.
	 * @param error the error text.
	 * @param severity the severity.
	 */
	public CompileError(File file, String error, SEVERITY severity)
	{
		m_file = file;
		m_error = error;
		m_severity = severity;
	}

	/**
	 * @return the file that failed to compile.
	 */
	public File getFile()
	{
		return m_file;
	}

	@Override
	public String getIssueText()
	{
		return m_error;
	}

	@Override
	public SEVERITY getSeverity()
	{
		return m_severity;
	}
}

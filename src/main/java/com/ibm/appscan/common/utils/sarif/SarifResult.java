/*
 * Holds one finding read from a SARIF run: its primary file, line, message, severity, issue type,
 * snippet, language and an ordered list of trace steps. Values are set once in the constructor.
 * The trace list is copied both on the way in and on the way out, so neither the caller's list nor
 * a returned list can change the stored steps.
 */
package com.ibm.appscan.common.utils.sarif;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a finding in a SARIF job
 */
public class SarifResult {
	
	/**
	 * Contains information about a location in the code that is
	 * part of some finding's trace location.
	 */
	public static class TraceLocation {
		/**
		 * SarifRun fills this with the step's own uri, the artifacts entry it indexes, or the
		 * finding's primary file.
		 */
		private final String filename;
		/**
		 * This is 0 when the step has no region or startLine.
		 */
		private final int lineNumber;
		/**
		 * This is an empty string rather than null when the step has no state expression text.
		 */
		private final String expression;
		
		public TraceLocation(String filename, int lineNumber, String expression) {
			this.filename = filename;
			this.lineNumber = lineNumber;
			this.expression = expression;
		}
		
		public String getFilename() {
			return filename;
		}
		
		public int getLineNumber() {
			return lineNumber;
		}
		
		public String getExpression() {
			return expression;
		}
	}
	
	private String m_filename;
	private int m_lineNumber;
	private String m_description;
	private String m_severity;
	private String m_issueType;
	private String m_code;
	private String m_language;
	/**
	 * Final reference to a private copy that is never handed out directly.
	 */
	private final List<TraceLocation> m_traceLocations;
	
	/**
	 * Create new SarifResult.
	 * 
	 * @param filename (Full path and name of file where finding occurred.)
	 * @param lineNumber (Line number where finding occurred.)
	 * @param description (Finding's description.)
	 * @param severity (Severity of finding.)
	 * @param issueType (IssueType of finding.)
	 * @param code (Snipped of code where finding was found.)
	 * @param language (Language of the file where finding was found.)
	 */
	public SarifResult(String filename, int lineNumber, String description, 
			String severity, String issueType, String code, String language) {
		// Starts with an empty trace, for findings that have none.
		this(filename, lineNumber, description, severity, issueType, code, language, new ArrayList<TraceLocation>());
	}
	
	public SarifResult(String filename, int lineNumber, String description, 
			String severity, String issueType, String code, String language, 
			final List<TraceLocation> traceLocations) {
		super();
		m_filename = filename;
		m_lineNumber = lineNumber;
		m_description = description;
		m_severity = severity;
		m_issueType = issueType;
		m_code = code;
		m_language = language;
		// Copying means later changes to the caller's list don't reach this result; a null list
		// throws NullPointerException here.
		m_traceLocations = new ArrayList<>(traceLocations);
	}

	/**
	 * Get full path and name of the file where the finding occurred.
	 * 
	 * @return The full path and name of the file.
	 */
	public String getFilename() {
		return m_filename;
	}

	/**
	 * Get the line number where the finding occurred.
	 * 
	 * @return Line number of finding.
	 */
	public int getLineNumber() {
		return m_lineNumber;
	}

	/**
	 * Get the finding's description.
	 * 
	 * @return Finding's description.
	 */
	public String getDescription() {
		return m_description;
	}

	/**
	 * Get the severity of the finding.
	 * 
	 * @return The finding's severity.
	 */
	public String getSeverity() {
		return m_severity;
	}

	/**
	 * Get the IssueType of the finding.
	 * 
	 * @return The finding's IssueType.
	 */
	public String getIssueType() {
		return m_issueType;
	}

	/**
	 * Get the snippet of code where the finding occurred.
	 * 
	 * @return The snippet of code.
	 */
	public String getCode() {
		return m_code;
	}

	/**
	 * Get the language of the file where the finding occurred.
	 * 
	 * @return Language of file.
	 */
	public String getLanguage() {
		return m_language;
	}
	
	public List<TraceLocation> getTraceLocations() {
		// Each call returns a fresh copy that callers may change freely; the TraceLocation objects
		// inside are shared, but they are immutable.
		return new ArrayList<>(m_traceLocations);
	}
}

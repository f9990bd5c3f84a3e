// Stand-in for the status message of the scanning SDK that the IDE plug-ins (041, 050) and the
// Visual Studio helper (064) call: a severity (INFO 0, WARNING 1, ERROR 2, the literals the callers
// use) and a text.
package com.hcl.appscan.sdk.logging;

/**
 * A status message with a severity.
 */
public class Message {

	/** Severity of an information. */
	public static final int INFO = 0;
	/** Severity of a warning. */
	public static final int WARNING = 1;
	/** Severity of an error. */
	public static final int ERROR = 2;

	private int m_severity;
	private String m_text;

	/**
	 * @param severity INFO, WARNING or ERROR.
	 * @param text the text.
	 */
	public Message(int severity, String text) {
		m_severity = severity;
		m_text = text;
	}

	/**
	 * @return the severity.
	 */
	public int getSeverity() {
		return m_severity;
	}

	/**
	 * @return the text.
	 */
	public String getText() {
		return m_text;
	}
}

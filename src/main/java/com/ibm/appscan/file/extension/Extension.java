/*
 * Holds one extension string and its two flags. The fields are set only by the constructor and
 * have no setters.
 */
package com.ibm.appscan.file.extension;

/**
 * One file extension of an extension group.
 */
public class Extension {
	private String m_extension;
	private boolean m_pbsa;
	private boolean m_assess;

	/**
	 * @param extension the extension, without its dot, e.g. "cbl".
	 * @param pbsa whether files with the extension go to the static analysis.
	 * @param assess whether files with the extension are assessed.
	 */
	public Extension(String extension, boolean pbsa, boolean assess) {
		// The string is stored exactly as given: no dot is removed and the case is not changed.
		m_extension = extension;
		m_pbsa = pbsa;
		m_assess = assess;
	}

	/**
	 * @return the extension, without its dot.
	 */
	public String getExtension() {
		return m_extension;
	}

	/**
	 * @return whether files with the extension go to the static analysis.
	 */
	public boolean isPbsa() {
		return m_pbsa;
	}

	/**
	 * @return whether files with the extension are assessed.
	 */
	public boolean isAssess() {
		return m_assess;
	}
}

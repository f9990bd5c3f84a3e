// Stands in for the IntelliJ platform's com.intellij.openapi.util.TextRange (not served): a range of
// offsets in a text.
package com.intellij.openapi.util;

/**
 * A range of text offsets.
 */
public class TextRange {

	private int m_start;
	private int m_end;

	/**
	 * @param start the start offset.
	 * @param end the end offset (exclusive).
	 */
	public TextRange(int start, int end) {
		m_start = start;
		m_end = end;
	}

	/**
	 * @return the start offset.
	 */
	public int getStartOffset() {
		return m_start;
	}
}

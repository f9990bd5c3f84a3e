// Stands in for the IntelliJ platform's com.intellij.openapi.editor.Document (not served): the text of
// a file in an editor, with its lines.
package com.intellij.openapi.editor;

import java.util.ArrayList;
import java.util.List;

/**
 * The text of an editor.
 */
public class Document {

	private String m_text;
	private List<Integer> m_lineStarts;

	/**
	 * @param text the text.
	 */
	public Document(String text) {
		setText(text);
	}

	/**
	 * @return the text.
	 */
	public synchronized String getText() {
		return m_text;
	}

	/**
	 * @param text the new text.
	 */
	public synchronized void setText(String text) {
		// No write action is needed here, while the platform's setText asserts one.
		m_text = text;
		m_lineStarts = new ArrayList<Integer>();
		m_lineStarts.add(0);
		for (int i = 0; i < text.length(); i++)
			if (text.charAt(i) == '\n')
				m_lineStarts.add(i + 1);
	}

	/**
	 * @return the length of the text.
	 */
	public synchronized int getTextLength() {
		return m_text.length();
	}

	/**
	 * @return the number of lines.
	 */
	public synchronized int getLineCount() {
		return m_lineStarts.size();
	}

	/**
	 * @param offset an offset in the text.
	 * @return its line, counted from 0.
	 */
	public synchronized int getLineNumber(int offset) {
		int line = 0;
		while (line + 1 < m_lineStarts.size() && m_lineStarts.get(line + 1) <= offset)
			line++;
		return line;
	}

	/**
	 * @param line a line, counted from 0.
	 * @return the offset of its first character.
	 */
	public synchronized int getLineStartOffset(int line) {
		// An out-of-range line is clamped here; the platform throws IndexOutOfBoundsException.
		return m_lineStarts.get(Math.max(0, Math.min(line, m_lineStarts.size() - 1)));
	}

	/**
	 * @param line a line, counted from 0.
	 * @return the offset of its end, before the line break.
	 */
	public synchronized int getLineEndOffset(int line) {
		return line + 1 < m_lineStarts.size() ? m_lineStarts.get(line + 1) - 1 : m_text.length();
	}
}

// Stands in for the IntelliJ platform's com.intellij.openapi.editor.CaretModel (not served): the caret
// of an editor.
package com.intellij.openapi.editor;

/**
 * The caret.
 */
public class CaretModel {

	private Document m_document;
	private int m_offset;

	CaretModel(Document document) {
		m_document = document;
	}

	/**
	 * @param position the line and column to move to (clipped to the text).
	 */
	public void moveToLogicalPosition(LogicalPosition position) {
		int line = Math.max(0, Math.min(position.line, m_document.getLineCount() - 1));
		int start = m_document.getLineStartOffset(line);
		m_offset = Math.min(start + Math.max(0, position.column), m_document.getLineEndOffset(line));
	}

	/**
	 * @return the caret offset.
	 */
	public int getOffset() {
		return m_offset;
	}

	/**
	 * @return the offset of the start of the caret's line.
	 */
	public int getVisualLineStart() {
		// Here a visual line is always one document line; the platform's visual lines follow
		// folding and soft wraps.
		return m_document.getLineStartOffset(m_document.getLineNumber(m_offset));
	}

	/**
	 * @return the offset after the caret's line, its line break included.
	 */
	public int getVisualLineEnd() {
		int line = m_document.getLineNumber(m_offset);
		return line + 1 < m_document.getLineCount() ? m_document.getLineStartOffset(line + 1) : m_document.getTextLength();
	}
}

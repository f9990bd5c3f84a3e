// Stands in for the IntelliJ platform's com.intellij.openapi.editor.ScrollingModel (not served): the
// scrolling of an editor.
package com.intellij.openapi.editor;

/**
 * The scrolling of an editor.
 */
public class ScrollingModel {

	private Editor m_editor;
	private int m_topLine;

	ScrollingModel(Editor editor) {
		m_editor = editor;
	}

	/**
	 * @param type where to bring the caret's line.
	 */
	public void scrollToCaret(ScrollType type) {
		// ScrollType is ignored; nothing is centred.
		m_topLine = m_editor.getDocument().getLineNumber(m_editor.getCaretModel().getOffset());
		m_editor.scrolled(m_topLine, type);
	}
}

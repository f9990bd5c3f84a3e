// Stands in for the IntelliJ platform's com.intellij.openapi.editor.SelectionModel (not served): the
// selection of an editor.
package com.intellij.openapi.editor;

/**
 * The selection.
 */
public class SelectionModel {

	private Editor m_editor;
	private int m_start;
	private int m_end;

	SelectionModel(Editor editor) {
		m_editor = editor;
	}

	/**
	 * @param start the start offset.
	 * @param end the end offset.
	 */
	public void setSelection(int start, int end) {
		m_start = start;
		m_end = end;
		m_editor.selected(start, end);
	}
}

// Stands in for the IntelliJ platform's com.intellij.openapi.editor.Editor (not served): a text editor
// over a document, shown in a Swing text area.
package com.intellij.openapi.editor;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A text editor.
 */
public class Editor {

	private Document m_document;
	private CaretModel m_caret;
	private ScrollingModel m_scrolling;
	private SelectionModel m_selection;
	private JTextArea m_area;
	private JScrollPane m_component;

	/**
	 * @param document the text to edit.
	 */
	public Editor(Document document) {
		m_document = document;
		m_caret = new CaretModel(document);
		m_scrolling = new ScrollingModel(this);
		m_selection = new SelectionModel(this);
	}

	/**
	 * @return the document.
	 */
	public Document getDocument() {
		return m_document;
	}

	/**
	 * @return the caret.
	 */
	public CaretModel getCaretModel() {
		return m_caret;
	}

	/**
	 * @return the scrolling.
	 */
	public ScrollingModel getScrollingModel() {
		return m_scrolling;
	}

	/**
	 * @return the selection.
	 */
	public SelectionModel getSelectionModel() {
		return m_selection;
	}

	/**
	 * @param offset an offset.
	 * @return its shown line and column.
	 */
	public VisualPosition offsetToVisualPosition(int offset) {
		// Folding and soft wraps are ignored here, unlike the platform.
		int line = m_document.getLineNumber(offset);
		return new VisualPosition(line, offset - m_document.getLineStartOffset(line));
	}

	/**
	 * @return the Swing component showing the text (made on first use; null without a display).
	 */
	public synchronized JComponent getComponent() {
		// Without a display this gives null, unlike the platform's editor, and the text shown is
		// read-only.
		if (m_component == null && !GraphicsEnvironment.isHeadless()) {
			m_area = new JTextArea(m_document.getText());
			m_area.setEditable(false);
			m_component = new JScrollPane(m_area);
		}
		return m_component;
	}

	synchronized void scrolled(final int line, ScrollType type) {
		if (m_area != null)
			EventQueue.invokeLater(() -> m_area.setCaretPosition(m_document.getLineStartOffset(line)));
	}

	synchronized void selected(final int start, final int end) {
		if (m_area != null)
			EventQueue.invokeLater(() -> m_area.select(start, end));
	}
}

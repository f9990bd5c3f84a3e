// Stands in for the IntelliJ platform's com.intellij.openapi.ui.ComboBox (not served): a Swing combo box
// of a given width.
package com.intellij.openapi.ui;

import java.awt.Dimension;

import javax.swing.JComboBox;

/**
 * A combo box.
 * @param <E> the item type.
 */
public class ComboBox<E> extends JComboBox<E> {

	private static final long serialVersionUID = 1L;
	private int m_width;

	/**
	 * @param width the preferred width in pixels.
	 */
	public ComboBox(int width) {
		m_width = width;
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		return new Dimension(Math.max(size.width, m_width), size.height);
	}
}

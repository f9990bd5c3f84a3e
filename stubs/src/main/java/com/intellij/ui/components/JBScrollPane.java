// Stands in for the IntelliJ platform's com.intellij.ui.components.JBScrollPane (not served): the
// platform's scroll pane, here a Swing one.
package com.intellij.ui.components;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * A scroll pane.
 */
public class JBScrollPane extends JScrollPane {

	private static final long serialVersionUID = 1L;

	/**
	 * @param view the component to scroll.
	 * @param vsbPolicy the vertical scroll bar policy.
	 * @param hsbPolicy the horizontal scroll bar policy.
	 */
	public JBScrollPane(Component view, int vsbPolicy, int hsbPolicy) {
		// A plain Swing scroll pane, without the platform's own scroll bars.
		super(view, vsbPolicy, hsbPolicy);
	}
}

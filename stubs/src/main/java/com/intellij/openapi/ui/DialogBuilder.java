// Stands in for the IntelliJ platform's com.intellij.openapi.ui.DialogBuilder (not served): builds a
// simple dialog, here a Swing option pane.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import javax.swing.JOptionPane;

/**
 * Builds a dialog.
 */
public class DialogBuilder {

	private String m_title;
	private String m_errorText;
	private boolean m_ok;

	/**
	 * A dialog without a project.
	 */
	public DialogBuilder() {
	}

	/**
	 * @param project the project.
	 */
	public DialogBuilder(Project project) {
	}

	/**
	 * @param title the title.
	 */
	public void setTitle(String title) {
		m_title = title;
	}

	/**
	 * @param errorText the error shown.
	 */
	public void setErrorText(String errorText) {
		m_errorText = errorText;
	}

	/**
	 * Adds an OK button.
	 */
	public void addOkAction() {
		m_ok = true;
	}

	/**
	 * Shows the dialog and waits until it is closed.
	 * @return 0 (the OK exit code).
	 */
	public int show() {
		JOptionPane.showOptionDialog(null, m_errorText == null ? "" : m_errorText, m_title, JOptionPane.DEFAULT_OPTION, //$NON-NLS-1$
				m_errorText == null ? JOptionPane.PLAIN_MESSAGE : JOptionPane.ERROR_MESSAGE, null, m_ok ? new Object[] { "OK" } : new Object[0], null); //$NON-NLS-1$
		// Always 0 here, however the pane closes; the platform returns the exit code of the
		// closing action, 1 for cancel.
		return 0;
	}
}

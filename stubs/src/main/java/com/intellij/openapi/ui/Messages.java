// Stands in for the IntelliJ platform's com.intellij.openapi.ui.Messages (not served): the standard
// message dialogs, here Swing option panes.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Message dialogs.
 */
public class Messages {

	/** Yes was chosen. */
	public static final int YES = 0;
	/** OK was chosen. */
	public static final int OK = 0;
	/** No was chosen. */
	public static final int NO = 1;
	/** Cancel was chosen (or the dialog closed). */
	public static final int CANCEL = 2;

	/**
	 * @return the question icon.
	 */
	public static Icon getQuestionIcon() {
		return UIManager.getIcon("OptionPane.questionIcon"); //$NON-NLS-1$
	}

	/**
	 * @param project the project.
	 * @param message the question.
	 * @param title the title.
	 * @param icon the icon.
	 * @return YES, NO or CANCEL.
	 */
	public static int showYesNoCancelDialog(Project project, String message, String title, Icon icon) {
		int choice = JOptionPane.showConfirmDialog(null, message, title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, icon);
		return choice == JOptionPane.YES_OPTION ? YES : choice == JOptionPane.NO_OPTION ? NO : CANCEL;
	}

	/**
	 * @param project the project.
	 * @param message the question.
	 * @param title the title.
	 * @param icon the icon.
	 * @return OK or CANCEL.
	 */
	public static int showOkCancelDialog(Project project, String message, String title, Icon icon) {
		int choice = JOptionPane.showConfirmDialog(null, message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, icon);
		return choice == JOptionPane.OK_OPTION ? OK : CANCEL;
	}

	/**
	 * Asks for text until the validator lets the dialog close or the user cancels.
	 * @param project the project.
	 * @param message the prompt.
	 * @param title the title.
	 * @param icon the icon.
	 * @param initialValue the text shown first.
	 * @param validator checks the text, may be null.
	 * @return the text, or null when cancelled.
	 */
	public static String showInputDialog(Project project, String message, String title, Icon icon, String initialValue, InputValidator validator) {
		String value = initialValue;
		while (true) {
			Object input = JOptionPane.showInputDialog(null, message, title, JOptionPane.QUESTION_MESSAGE, icon, null, value);
			if (input == null)
				return null;
			value = input.toString();
			if (validator == null || validator.canClose(value))
				return value;
		}
	}

	/**
	 * @param project the project.
	 * @param message the error.
	 * @param title the title.
	 */
	public static void showErrorDialog(Project project, String message, String title) {
		JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
	}
}

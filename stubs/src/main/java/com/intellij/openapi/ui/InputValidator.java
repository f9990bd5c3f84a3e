// Stands in for the IntelliJ platform's com.intellij.openapi.ui.InputValidator (not served): checks the
// text of an input dialog.
package com.intellij.openapi.ui;

/**
 * Checks input text.
 */
public interface InputValidator {

	/**
	 * @param inputString the text.
	 * @return true if the text is acceptable.
	 */
	boolean checkInput(String inputString);

	/**
	 * @param inputString the text.
	 * @return true if the dialog may close with it.
	 */
	boolean canClose(String inputString);
}

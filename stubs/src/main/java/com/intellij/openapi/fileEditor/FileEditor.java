// Stands in for the IntelliJ platform's com.intellij.openapi.fileEditor.FileEditor (not served): an
// editor of a file, shown in a tab of the editor area.
package com.intellij.openapi.fileEditor;

import javax.swing.JComponent;

/**
 * An editor of a file.
 */
public interface FileEditor {

	/**
	 * @return the component shown in the editor tab.
	 */
	JComponent getComponent();

	/**
	 * @return the name of the editor (shown when a file has several).
	 */
	String getName();

	/**
	 * Releases the editor's resources when its file is closed.
	 */
	void dispose();
}

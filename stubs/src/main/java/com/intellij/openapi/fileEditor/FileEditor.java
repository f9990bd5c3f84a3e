// Stands in for the IntelliJ platform's com.intellij.openapi.fileEditor.FileEditor (not served): an
// editor of a file, shown in a tab of the editor area.
package com.intellij.openapi.fileEditor;

import java.beans.PropertyChangeListener;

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
	 * @return the component that gets the focus when the editor is selected.
	 */
	JComponent getPreferredFocusedComponent();

	/**
	 * @return the name of the editor (shown when a file has several).
	 */
	String getName();

	/**
	 * @param state the state to restore.
	 */
	void setState(FileEditorState state);

	/**
	 * @return true if the editor holds changes not yet saved.
	 */
	boolean isModified();

	/**
	 * @return true while the editor can be shown.
	 */
	boolean isValid();

	/**
	 * @param listener told when a property of the editor changes.
	 */
	void addPropertyChangeListener(PropertyChangeListener listener);

	/**
	 * @param listener a listener added before.
	 */
	void removePropertyChangeListener(PropertyChangeListener listener);

	/**
	 * Releases the editor's resources when its file is closed.
	 */
	void dispose();
}

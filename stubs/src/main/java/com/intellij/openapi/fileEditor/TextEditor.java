// Stands in for the IntelliJ platform's com.intellij.openapi.fileEditor.TextEditor (not served): a
// file editor that edits text.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Editor;

/**
 * A text file editor.
 */
public interface TextEditor extends FileEditor {

	/**
	 * @return the text editor.
	 */
	Editor getEditor();
}

// Stands in for the IntelliJ platform's com.intellij.openapi.fileEditor.FileEditorProvider (not
// served): the "fileEditorProvider" extension that makes editors for the files it accepts.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/**
 * Makes editors.
 */
public interface FileEditorProvider {

	/**
	 * @param project the project.
	 * @param file a file being opened.
	 * @return true if this provider makes an editor for it.
	 */
	boolean accept(Project project, VirtualFile file);

	/**
	 * @param project the project.
	 * @param file an accepted file.
	 * @return its editor.
	 */
	FileEditor createEditor(Project project, VirtualFile file);

	/**
	 * @return the id of the editor type.
	 */
	String getEditorTypeId();

	/**
	 * @return how the editor sits beside the default one.
	 */
	FileEditorPolicy getPolicy();
}

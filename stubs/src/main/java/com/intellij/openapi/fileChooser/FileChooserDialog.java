// Stands in for the IntelliJ platform's com.intellij.openapi.fileChooser.FileChooserDialog (not
// served): a modal file chooser.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/**
 * A file chooser.
 */
public interface FileChooserDialog {

	/**
	 * @param project the project.
	 * @param toSelect the files selected at first.
	 * @return the chosen files, empty when cancelled.
	 */
	VirtualFile[] choose(Project project, VirtualFile... toSelect);
}

// Stands in for the IntelliJ platform's com.intellij.ide.FileIconProvider (not served): the
// "fileIconProvider" extension that gives files their icon in the IDE.
package com.intellij.ide;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;

/**
 * Gives icons to files.
 */
public interface FileIconProvider {

	/**
	 * @param file a file.
	 * @param flags icon flags.
	 * @param project the project, or null.
	 * @return the file's icon, or null to leave it to others.
	 */
	Icon getIcon(VirtualFile file, int flags, Project project);
}

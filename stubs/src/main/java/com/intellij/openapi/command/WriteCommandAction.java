// Stands in for the IntelliJ platform's com.intellij.openapi.command.WriteCommandAction (not served):
// runs a change of the project model or of files as one command under the write lock.
package com.intellij.openapi.command;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

/**
 * Runs write commands.
 */
public class WriteCommandAction {

	/**
	 * @param project the project.
	 * @param runnable runs under the write lock.
	 */
	public static void runWriteCommandAction(Project project, Runnable runnable) {
		// The project is unused and no undoable command is opened, unlike the platform.
		ApplicationManager.getApplication().runWriteAction(runnable);
	}
}

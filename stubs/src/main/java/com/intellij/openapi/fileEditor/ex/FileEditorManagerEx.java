// Stands in for the IntelliJ platform's com.intellij.openapi.fileEditor.ex.FileEditorManagerEx (not
// served): the editor manager with its editor windows.
package com.intellij.openapi.fileEditor.ex;

import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.impl.EditorWindow;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/**
 * The editor manager.
 */
public class FileEditorManagerEx extends FileEditorManager {

	/**
	 * Made by the project (Project.getService).
	 * @param project the project.
	 */
	public FileEditorManagerEx(Project project) {
		super(project);
	}

	/**
	 * @param project a project.
	 * @return the project's editor manager.
	 */
	public static FileEditorManagerEx getInstanceEx(Project project) {
		return project.getService(FileEditorManagerEx.class);
	}

	/**
	 * @return the window of the file opened last, or null if no file is open.
	 */
	public EditorWindow getCurrentWindow() {
		VirtualFile[] files = getOpenFiles();
		// The last opened file stands for the current window, and each call makes a new
		// EditorWindow.
		return files.length == 0 ? null : new EditorWindow(this, files[files.length - 1]);
	}
}

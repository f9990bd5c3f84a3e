// Stands in for the IntelliJ platform's com.intellij.openapi.fileEditor.impl.EditorWindow (not served):
// a window of the editor area showing a file. The stand-in's editor area has no split layout: a split
// opens the file in the editor area.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.vfs.VirtualFile;

/**
 * An editor window.
 */
public class EditorWindow {

	private FileEditorManager m_manager;
	private VirtualFile m_file;

	/**
	 * @param manager the editor manager.
	 * @param file the file shown.
	 */
	public EditorWindow(FileEditorManager manager, VirtualFile file) {
		m_manager = manager;
		m_file = file;
	}

	/**
	 * @param orientation the split orientation (SwingConstants).
	 * @param forceSplit true to split even if the file is open.
	 * @param file the file for the new window, or null for this window's file.
	 * @param focusNew true to focus the new window.
	 * @return the new window.
	 */
	public EditorWindow split(int orientation, boolean forceSplit, VirtualFile file, boolean focusNew) {
		// Orientation and forceSplit are ignored, and a file already open stays in its existing
		// tab.
		VirtualFile shown = file != null ? file : m_file;
		m_manager.openFile(shown, focusNew);
		return new EditorWindow(m_manager, shown);
	}
}

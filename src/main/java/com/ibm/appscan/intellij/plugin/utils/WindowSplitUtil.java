/*
 * Opens the stored file in a new editor split beside the project's current editor window, and does
 * nothing when the project has no current window.
 */
package com.ibm.appscan.intellij.plugin.utils;

import com.intellij.openapi.fileEditor.ex.FileEditorManagerEx;
import com.intellij.openapi.fileEditor.impl.EditorWindow;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class WindowSplitUtil 
{
	private Project m_project;
	private VirtualFile m_JavaVF;
	
	public WindowSplitUtil(Project project, VirtualFile javaVF) {
		m_project = project;
		m_JavaVF = javaVF;
	}
	
    public void splitVertical()
    {
        FileEditorManagerEx fileEditorManager = FileEditorManagerEx.getInstanceEx(m_project);
        EditorWindow current = fileEditorManager.getCurrentWindow();
        if (current != null)
        {
            // Orientation 1 matches SwingConstants.VERTICAL, and the final true moves focus to the
            // new split.
            current.split(1, false, m_JavaVF, true);
        }
    }

}

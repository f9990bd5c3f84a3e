/*
 * Opens a results file in an IntelliJ editor on the UI thread and returns true. If the path is not
 * a regular file, it opens nothing and still returns true.
 */
package com.ibm.appscan.intellij.plugin.results;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectLocator;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

/**
 * A viewer that opens a results file in an editor.
 */
public class BrowserViewer implements IResultsViewer
{
	
	private File m_file;
	
	private VirtualFile m_virtualFile = null;
	
	/**
	 * 
	 * Constructor
	 * @param file The file to display.
	 */
	public BrowserViewer(File file)
	{
		this.m_file = file;
	}

	public boolean display()
	{
		if (!m_file.isFile())
			return true;
		
		// invokeAndWait runs the editor work on the UI thread and makes display return only after
		// the file is opened.
		ApplicationManager.getApplication().invokeAndWait(new Runnable() {
			
			public void run() {
				
				// Refreshing lets a file written just before this call be found in the virtual
				// file system.
				m_virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(m_file);
				
				Project project = ProjectLocator.getInstance()
				   .guessProjectForFile(m_virtualFile);
				
				// If an editor is already open on this file, it is closed first, so openFile opens
				// a new, focused editor.
				if (FileEditorManager.getInstance(project).isFileOpen(m_virtualFile))
				  FileEditorManager.getInstance(project).closeFile(m_virtualFile);
		
				FileEditorManager.getInstance(project).openFile(m_virtualFile, true);
			}
		}, ModalityState.defaultModalityState());
		return true;
	}
}

/*
 * Decides which files open in the browser-based issues editor and gives those files their icon. A
 * file qualifies by the ISSUES_FILE suffix of its name. The editor is offered only when Activator
 * says the embedded browser can run; otherwise the file opens in the default editor. When offered,
 * the issues editor hides the default text editor.
 */
package com.ibm.appscan.intellij.plugin.results;

import com.ibm.appscan.intellij.plugin.Activator;
import com.ibm.appscan.intellij.plugin.IPluginConstants;
import com.ibm.appscan.intellij.plugin.utils.IconsUtil;
import com.intellij.ide.FileIconProvider;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorPolicy;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;

/**
 * Opens the issues files ("<name>-Issues", which BrowserTask downloads and BrowserViewer opens) in an
 * {@link IssuesEditor} instead of the text editor, when the embedded browser can run; gives those
 * files the report editor icon.
 */
public class IssuesEditorProvider implements FileEditorProvider, FileIconProvider, IPluginConstants, IconsUtil {

	/**
	 * @return true for an issues file when the embedded browser can run.
	 */
	@Override
	public boolean accept(Project project, VirtualFile file) {
		// Both tests must hold. If the browser cannot run, accept returns false and the IDE falls
		// back to its normal editor for the file.
		return file.getName().endsWith(ISSUES_FILE) && Activator.canRunBrowser();
	}

	/**
	 * @return the browser editor of the issues file.
	 */
	@Override
	public FileEditor createEditor(Project project, VirtualFile file) {
		return new IssuesEditor(project, file);
	}

	/**
	 * @return the id of the issues editor.
	 */
	@Override
	public String getEditorTypeId() {
		// A fixed string that identifies this editor type to the IDE, separate from the localized
		// tab name.
		return "com.ibm.appscan.intellij.plugin.issues"; //$NON-NLS-1$
	}

	/**
	 * @return the issues editor replaces the text editor.
	 */
	@Override
	public FileEditorPolicy getPolicy() {
		// HIDE_DEFAULT_EDITOR makes the issues editor the only tab shown for the file, with no
		// text editor next to it.
		return FileEditorPolicy.HIDE_DEFAULT_EDITOR;
	}

	/**
	 * @return the report editor icon for an issues file, else null.
	 */
	@Override
	public Icon getIcon(VirtualFile file, int flags, Project project) {
		// Uses the same suffix test as accept but does not check canRunBrowser, so an issues file
		// gets the report icon even when it opens as text.
		return file.getName().endsWith(ISSUES_FILE) ? REPORT_EDITOR : null;
	}
}

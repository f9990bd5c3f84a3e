/*
 * Opens a source location, given as a file path or class name plus a line number, in a split
 * editor and selects that line. runFunction queues openInEditor on the event thread inside a read
 * action and returns null at once. openInEditor tries the value as a local file, then as a fully
 * qualified class name, and falls back to a file chooser; cancelling the chooser ends without
 * opening anything.
 */
package com.ibm.appscan.intellij.plugin.browser.functions;

import com.ibm.appscan.intellij.plugin.utils.WindowSplitUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDialog;
import com.intellij.openapi.fileChooser.FileChooserFactory;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.search.GlobalSearchScope;

import java.io.File;

public class OpenFileFunction {
	private Project m_project;

	public OpenFileFunction(Project m_project) {
		this.m_project = m_project;
	}

	public Object runFunction(final Object file, final Object line) {

		// Editor and split-window work must happen on the event thread, so the caller gets null
		// before the file is opened.
		ApplicationManager.getApplication().invokeLater(new Runnable() {

			@Override
			public void run() {
				ApplicationManager.getApplication().runReadAction(new Runnable() {// wrap in readlock

					@Override
					public void run() {
						openInEditor(file, line);
					}
				});
			}
		});
		return null;
	}

	private void openInEditor(Object file, Object line) {
		// Both separator styles are normalised, so "src\a\B.java" becomes "src/a/B.java" on Unix;
		// a dotted class name passes through unchanged for the lookup below.
		String selectedSource = String.valueOf(file).replace("\\", File.separator).replace("/", File.separator);
		String selectedLine = String.valueOf(line);

		File javaFile = new File(selectedSource);
		VirtualFile javaVF = null;
		if (javaFile.isFile()) {
			// Get the VirtualFile using the LocalFileSystem
			javaVF = LocalFileSystem.getInstance().findFileByIoFile(javaFile);
		} else {
			GlobalSearchScope scope = GlobalSearchScope.allScope(m_project);
			PsiClass psiClass = JavaPsiFacade.getInstance(m_project).findClass(selectedSource, scope);
			if (psiClass != null) {
				javaVF = psiClass.getContainingFile().getVirtualFile();
			}
		}
		if (javaVF == null) {

			// use open file dialog

			FileChooserDescriptor descriptor = new FileChooserDescriptor(true, false, false, false, false, false);
			FileChooserDialog dialog = FileChooserFactory.getInstance().createFileChooser(descriptor, m_project, null);
			VirtualFile ret[] = dialog.choose(m_project, new VirtualFile[0]);
			// A null or empty result means the dialog was cancelled.
			if (ret == null || ret.length < 1) {
				return;
			}
			javaVF = ret[0];

		}
		VirtualFile finalJavaVF = javaVF;

		// Open the source file in the editor
		WindowSplitUtil splitter = new WindowSplitUtil(m_project, finalJavaVF);
		splitter.splitVertical();

		// The true argument moves focus to the opened editor.
		FileEditor[] fileEditors = FileEditorManager.getInstance(m_project).openFile(finalJavaVF, true);
		if (fileEditors.length > 0 && fileEditors[0] instanceof TextEditor) {
			TextEditor editor = (TextEditor) fileEditors[0];

			CaretModel caretModel = editor.getEditor().getCaretModel();
			int column = 0;
			// Parsing as a double accepts values such as "12.0", which truncate to 12; non-numeric
			// text throws NumberFormatException.
			double dline = Double.valueOf(selectedLine);
			int iline = (int) dline;

			if (iline > 0) {
				LogicalPosition problemPos = new LogicalPosition(iline - 1, column);

				caretModel.moveToLogicalPosition(problemPos);
				editor.getEditor().getScrollingModel().scrollToCaret(ScrollType.CENTER);
				editor.getEditor().offsetToVisualPosition(2);
				// Selecting from visual line start to end highlights the whole target line.
				int startHighlight = caretModel.getVisualLineStart();
				int endHighlight = caretModel.getVisualLineEnd();
				editor.getEditor().getSelectionModel().setSelection(startHighlight, endHighlight);
			}
		}

	}
}

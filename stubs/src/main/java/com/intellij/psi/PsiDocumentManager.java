// Stands in for the IntelliJ platform's com.intellij.psi.PsiDocumentManager (not served): the documents of parsed files.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;

/**
 * Documents of parsed files.
 */
public class PsiDocumentManager {

	/**
	 * Made by the project (Project.getService).
	 * @param project the project.
	 */
	public PsiDocumentManager(Project project) {
	}

	/**
	 * @param project a project.
	 * @return its document manager.
	 */
	public static PsiDocumentManager getInstance(Project project) {
		return project.getService(PsiDocumentManager.class);
	}

	/**
	 * @param file a parsed file.
	 * @return a document of its current text.
	 */
	public Document getDocument(PsiFile file) {
		// Builds a new Document on each call, where the platform returns the one document bound to
		// the file.
		return new Document(file.getText());
	}
}

// Stands in for the IntelliJ platform's com.intellij.psi.PsiFile (not served): a parsed source file.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

/**
 * A source file.
 */
public interface PsiFile extends PsiElement {

	/**
	 * @return the file on disk.
	 */
	VirtualFile getVirtualFile();
}

// Stands in for the IntelliJ platform's com.intellij.openapi.roots.ModuleFileIndex (not served): which
// files lie in a module's source and test source folders.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;

/**
 * The source folders of one module.
 */
public class ModuleFileIndex {

	private ModuleRootManager m_manager;

	ModuleFileIndex(ModuleRootManager manager) {
		m_manager = manager;
	}

	/**
	 * @param file a file.
	 * @return true if the file lies in one of the module's source or test source folders.
	 */
	public boolean isInSourceContent(VirtualFile file) {
		return isUnder(file, m_manager.getSourceRoots(true));
	}

	/**
	 * @param file a file.
	 * @return true if the file lies in one of the module's test source folders.
	 */
	public boolean isInTestSourceContent(VirtualFile file) {
		return isInSourceContent(file) && !isUnder(file, m_manager.getSourceRoots(false));
	}

	private static boolean isUnder(VirtualFile file, VirtualFile[] roots) {
		for (VirtualFile root : roots)
			if (file.getPath().equals(root.getPath()) || file.getPath().startsWith(root.getPath() + "/")) //$NON-NLS-1$
				return true;
		return false;
	}
}

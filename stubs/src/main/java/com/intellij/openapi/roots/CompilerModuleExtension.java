// Stands in for the IntelliJ platform's com.intellij.openapi.roots.CompilerModuleExtension (not served):
// where a module's classes are compiled to.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;

/**
 * The compiler output of a module.
 */
public class CompilerModuleExtension {

	private Module m_module;
	private boolean m_inherited = true;
	private String m_outputPath;

	/**
	 * Made by the module (Module.getService).
	 * @param module the module.
	 */
	public CompilerModuleExtension(Module module) {
		m_module = module;
	}

	/**
	 * @param module a module.
	 * @return the module's compiler settings.
	 */
	public static CompilerModuleExtension getInstance(Module module) {
		return module.getService(CompilerModuleExtension.class);
	}

	/**
	 * @param inherit true to compile into the project's output.
	 */
	public void inheritCompilerOutputPath(boolean inherit) {
		m_inherited = inherit;
	}

	/**
	 * @param path the module's own output folder.
	 */
	public void setCompilerOutputPath(String path) {
		// A plain file path is stored here, whereas IntelliJ's setCompilerOutputPath takes a URL.
		m_outputPath = path;
	}

	/**
	 * @return the output folder the module compiles into: its own, or <project
	 *         output>/production/<module> when inherited; null if none is set.
	 */
	public String getCompilerOutputPathString() {
		if (!m_inherited)
			return m_outputPath;
		String project = CompilerProjectExtension.getInstance(m_module.getProject()).getCompilerOutputPathString();
		return project == null ? null : new File(new File(project, "production"), m_module.getName()).getPath(); //$NON-NLS-1$
	}

	/**
	 * @return the output folder the module compiles into (see getCompilerOutputPathString), or null
	 *         if it is not set or does not exist.
	 */
	public VirtualFile getCompilerOutputPath() {
		String path = getCompilerOutputPathString();
		return path == null ? null : LocalFileSystem.getInstance().findFileByIoFile(new File(path));
	}
}

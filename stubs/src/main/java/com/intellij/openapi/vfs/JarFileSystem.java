// Stands in for the IntelliJ platform's com.intellij.openapi.vfs.JarFileSystem (not served): the
// entries of jar files, whose paths are "<jar path>!/<entry>".
package com.intellij.openapi.vfs;

import java.io.File;

/**
 * The file system of jar contents.
 */
public class JarFileSystem extends VirtualFileSystem {

	private static final JarFileSystem s_instance = new JarFileSystem();

	/**
	 * @return the jar file system.
	 */
	public static JarFileSystem getInstance() {
		return s_instance;
	}

	@Override
	public String getProtocol() {
		return "jar"; //$NON-NLS-1$
	}

	/**
	 * @param entry a file inside a jar.
	 * @return the jar file on disk, or null if the file is not inside a jar.
	 */
	public VirtualFile getVirtualFileForJar(VirtualFile entry) {
		if (entry == null || !entry.isInJar())
			return null;
		return LocalFileSystem.getInstance().findFileByIoFile(entry.getLocalFile());
	}

	/**
	 * @param path the local path of a jar (a trailing "!/" is allowed).
	 * @return the root of the jar, or null if there is no such file.
	 */
	public VirtualFile findLocalVirtualFileByPath(String path) {
		File jar = new File(path.endsWith("!/") ? path.substring(0, path.length() - 2) : path); //$NON-NLS-1$
		return jar.isFile() ? new VirtualFile(this, jar, "") : null; //$NON-NLS-1$
	}
}

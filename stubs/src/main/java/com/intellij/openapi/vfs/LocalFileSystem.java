// Stands in for the IntelliJ platform's com.intellij.openapi.vfs.LocalFileSystem (not served): the
// files on disk.
package com.intellij.openapi.vfs;

import java.io.File;

/**
 * The local file system.
 */
public class LocalFileSystem extends VirtualFileSystem {

	private static final LocalFileSystem s_instance = new LocalFileSystem();

	/**
	 * @return the local file system.
	 */
	public static LocalFileSystem getInstance() {
		return s_instance;
	}

	@Override
	public String getProtocol() {
		return "file"; //$NON-NLS-1$
	}

	/**
	 * @param file a file on disk.
	 * @return its virtual file, or null if it does not exist.
	 */
	public VirtualFile findFileByIoFile(File file) {
		// Reads the disk directly; the platform's cached VFS may miss a new file until it is
		// refreshed.
		return file.exists() ? new VirtualFile(this, file, null) : null;
	}

	/**
	 * Same as findFileByIoFile: the stand-in keeps no cache that would need a refresh.
	 * @param file a file on disk.
	 * @return its virtual file, or null if it does not exist.
	 */
	public VirtualFile refreshAndFindFileByIoFile(File file) {
		return findFileByIoFile(file);
	}
}

// Stands in for the IntelliJ platform's com.intellij.openapi.vfs.VirtualFileSystem (not served): the
// file system a virtual file belongs to, known by its protocol.
package com.intellij.openapi.vfs;

/**
 * A file system of virtual files.
 */
public abstract class VirtualFileSystem {

	/**
	 * @return the protocol of the file system ("file", "jar").
	 */
	public abstract String getProtocol();
}

// Stands in for the IntelliJ platform's com.intellij.openapi.vfs.VirtualFile (not served): a file on
// disk, or an entry of a jar ("<jar path>!/<entry>"), seen through its file system.
package com.intellij.openapi.vfs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.zip.ZipFile;

/**
 * A file of the local file system or of a jar.
 */
public class VirtualFile {

	private final VirtualFileSystem m_fileSystem;
	private final File m_file;
	private final String m_entry;

	/**
	 * @param fileSystem the file system.
	 * @param file the local file, or the jar of a jar entry.
	 * @param entry the entry in the jar ("" for its root), null for a local file.
	 */
	VirtualFile(VirtualFileSystem fileSystem, File file, String entry) {
		m_fileSystem = fileSystem;
		m_file = file.getAbsoluteFile();
		m_entry = entry;
	}

	/**
	 * @return the path with '/' separators; a jar entry is "<jar>!/<entry>".
	 */
	public String getPath() {
		String path = m_file.getPath().replace(File.separatorChar, '/');
		return m_entry == null ? path : path + "!/" + m_entry; //$NON-NLS-1$
	}

	/**
	 * @return the path with links and "." or ".." resolved.
	 */
	public String getCanonicalPath() {
		String path;
		try {
			path = m_file.getCanonicalPath().replace(File.separatorChar, '/');
		} catch (IOException e) {
			path = m_file.getPath().replace(File.separatorChar, '/');
		}
		return m_entry == null ? path : path + "!/" + m_entry; //$NON-NLS-1$
	}

	/**
	 * @return the last segment of the path (a jar root: the jar's name).
	 */
	public String getName() {
		if (m_entry == null || m_entry.isEmpty())
			return m_file.getName();
		String entry = m_entry.endsWith("/") ? m_entry.substring(0, m_entry.length() - 1) : m_entry; //$NON-NLS-1$
		return entry.substring(entry.lastIndexOf('/') + 1);
	}

	/**
	 * @return the text after the last dot of the name, or null if there is none.
	 */
	public String getExtension() {
		String name = getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? null : name.substring(dot + 1);
	}

	/**
	 * @return true if the file (or the jar entry) exists.
	 */
	public boolean exists() {
		// Checks the disk, or opens the jar, on every call; the platform answers from its cached
		// VFS.
		if (m_entry == null)
			return m_file.exists();
		if (!m_file.isFile())
			return false;
		if (m_entry.isEmpty())
			return true;
		try (ZipFile zip = new ZipFile(m_file)) {
			return zip.getEntry(m_entry) != null || zip.getEntry(m_entry + "/") != null; //$NON-NLS-1$
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * @return true for a directory (a jar root counts as one).
	 */
	public boolean isDirectory() {
		return m_entry == null ? m_file.isDirectory() : m_entry.isEmpty() || m_entry.endsWith("/"); //$NON-NLS-1$
	}

	/**
	 * @param relativePath a path below this file ('/' separated; "." and ".." allowed).
	 * @return the file at that path, or null if it does not exist.
	 */
	public VirtualFile findFileByRelativePath(String relativePath) {
		VirtualFile file;
		if (m_entry == null) {
			file = new VirtualFile(m_fileSystem, new File(m_file, relativePath).toPath().normalize().toFile(), null);
		} else {
			String entry = java.nio.file.Paths.get("/" + m_entry, relativePath).normalize().toString().replace(File.separatorChar, '/'); //$NON-NLS-1$
			file = new VirtualFile(m_fileSystem, m_file, entry.substring(1));
		}
		return file.exists() ? file : null;
	}

	/**
	 * @return the file system of this file.
	 */
	public VirtualFileSystem getFileSystem() {
		return m_fileSystem;
	}

	/**
	 * @return the local path of this file.
	 * @throws UnsupportedOperationException for an entry of a jar.
	 */
	public Path toNioPath() {
		if (m_entry != null)
			throw new UnsupportedOperationException(getPath());
		return m_file.toPath();
	}

	File getLocalFile() {
		return m_file;
	}

	boolean isInJar() {
		return m_entry != null;
	}

	@Override
	public boolean equals(Object obj) {
		// Files are equal by path because every lookup makes a new object; the platform keeps one
		// instance per file, so its files compare by identity.
		return obj instanceof VirtualFile && ((VirtualFile) obj).getPath().equals(getPath());
	}

	@Override
	public int hashCode() {
		return getPath().hashCode();
	}

	@Override
	public String toString() {
		return m_fileSystem.getProtocol() + "://" + getPath(); //$NON-NLS-1$
	}
}

// Stands in for the IntelliJ platform's com.intellij.openapi.roots.ContentEntry (not served): a content
// root of a module with its source folders.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

/**
 * A content root and its source folders.
 */
public class ContentEntry {

	private VirtualFile m_file;
	private List<VirtualFile> m_sources = new ArrayList<VirtualFile>();
	private List<VirtualFile> m_testSources = new ArrayList<VirtualFile>();

	/**
	 * @param file the content root.
	 */
	public ContentEntry(VirtualFile file) {
		// Unlike the IntelliJ platform, where ContentEntry is an interface made by a root model,
		// this stub is a class built straight from a root.
		m_file = file;
	}

	/**
	 * @return the content root.
	 */
	public VirtualFile getFile() {
		return m_file;
	}

	/**
	 * @param file a source folder in the content root.
	 * @param isTestSource true for test sources.
	 */
	public void addSourceFolder(VirtualFile file, boolean isTestSource) {
		(isTestSource ? m_testSources : m_sources).add(file);
	}

	/**
	 * @param includeTests true to add the test source folders.
	 * @return the source folders.
	 */
	public List<VirtualFile> getSourceFolderFiles(boolean includeTests) {
		List<VirtualFile> files = new ArrayList<VirtualFile>(m_sources);
		if (includeTests)
			files.addAll(m_testSources);
		return files;
	}
}

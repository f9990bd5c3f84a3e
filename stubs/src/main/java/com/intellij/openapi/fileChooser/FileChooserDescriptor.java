// Stands in for the IntelliJ platform's com.intellij.openapi.fileChooser.FileChooserDescriptor (not
// served): what a file chooser lets the user pick.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;

/**
 * What may be chosen.
 */
public class FileChooserDescriptor {

	private boolean m_files;
	private boolean m_folders;
	private boolean m_multiple;
	private Condition<VirtualFile> m_filter;

	/**
	 * @param chooseFiles files may be chosen.
	 * @param chooseFolders folders may be chosen.
	 * @param chooseJars jars may be chosen (as files).
	 * @param chooseJarsAsFiles jars count as files.
	 * @param chooseJarContents jar contents may be chosen (not by the stand-in).
	 * @param chooseMultiple several items may be chosen.
	 */
	public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders, boolean chooseJars, boolean chooseJarsAsFiles, boolean chooseJarContents, boolean chooseMultiple) {
		// chooseJarContents is ignored, so jar entries can't be chosen here, unlike the platform.
		m_files = chooseFiles || chooseJars || chooseJarsAsFiles;
		m_folders = chooseFolders;
		m_multiple = chooseMultiple;
	}

	/**
	 * @param filter the files shown.
	 * @return this descriptor.
	 */
	public FileChooserDescriptor withFileFilter(Condition<VirtualFile> filter) {
		m_filter = filter;
		return this;
	}

	/**
	 * @return true if files may be chosen.
	 */
	public boolean isChooseFiles() {
		return m_files;
	}

	/**
	 * @return true if folders may be chosen.
	 */
	public boolean isChooseFolders() {
		return m_folders;
	}

	/**
	 * @return true if several items may be chosen.
	 */
	public boolean isChooseMultiple() {
		return m_multiple;
	}

	/**
	 * @param file a file.
	 * @return true if the filter (if any) shows the file.
	 */
	public boolean isFileVisible(VirtualFile file) {
		// Hidden files pass here, while the platform hides them unless asked to show them.
		return m_filter == null || file.isDirectory() || m_filter.value(file);
	}
}

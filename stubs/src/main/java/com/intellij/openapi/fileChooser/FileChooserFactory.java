// Stands in for the IntelliJ platform's com.intellij.openapi.fileChooser.FileChooserFactory (not
// served): makes file choosers, here Swing JFileChoosers.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Makes file choosers.
 */
public class FileChooserFactory {

	private static final FileChooserFactory s_instance = new FileChooserFactory();

	/**
	 * @return the factory.
	 */
	public static FileChooserFactory getInstance() {
		return s_instance;
	}

	/**
	 * @param descriptor what may be chosen.
	 * @param project the project.
	 * @param parent the parent component, may be null.
	 * @return a file chooser.
	 */
	public FileChooserDialog createFileChooser(final FileChooserDescriptor descriptor, Project project, final Component parent) {
		return (p, toSelect) -> {
			// Only the first toSelect file is preselected here.
			List<VirtualFile> files = show(descriptor, parent, toSelect.length > 0 ? toSelect[0] : p == null ? null : p.getBaseDir());
			return files.toArray(new VirtualFile[files.size()]);
		};
	}

	/**
	 * @param descriptor what may be chosen.
	 * @param project the project.
	 * @param parent the parent component, may be null.
	 * @return a path chooser.
	 */
	public PathChooserDialog createPathChooser(final FileChooserDescriptor descriptor, Project project, final Component parent) {
		return (toSelect, callback) -> {
			List<VirtualFile> files = show(descriptor, parent, toSelect);
			if (!files.isEmpty())
				callback.consume(files);
		};
	}

	/**
	 * A Swing JFileChooser replaces the platform's chooser, so descriptor options other than file
	 * or folder mode, multiple selection and the filter have no effect.
	 */
	private static List<VirtualFile> show(final FileChooserDescriptor descriptor, Component parent, VirtualFile toSelect) {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileSelectionMode(descriptor.isChooseFiles() && descriptor.isChooseFolders() ? JFileChooser.FILES_AND_DIRECTORIES
				: descriptor.isChooseFolders() ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(descriptor.isChooseMultiple());
		chooser.setFileFilter(new FileFilter() {
			@Override
			public boolean accept(File f) {
				VirtualFile file = LocalFileSystem.getInstance().findFileByIoFile(f);
				return file == null || descriptor.isFileVisible(file);
			}

			@Override
			public String getDescription() {
				return ""; //$NON-NLS-1$
			}
		});
		if (toSelect != null)
			chooser.setSelectedFile(toSelect.toNioPath().toFile());
		List<VirtualFile> result = new ArrayList<VirtualFile>();
		if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION)
			return result;
		File[] chosen = descriptor.isChooseMultiple() ? chooser.getSelectedFiles() : new File[] { chooser.getSelectedFile() };
		for (File f : Arrays.asList(chosen)) {
			VirtualFile file = f == null ? null : LocalFileSystem.getInstance().findFileByIoFile(f);
			if (file != null)
				result.add(file);
		}
		return result;
	}
}

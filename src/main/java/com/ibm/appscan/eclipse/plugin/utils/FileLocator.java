/*
 * Maps a path reported by a scan to a file in the workspace or on disk, and opens such files at a
 * given line. findFileInWorkspace tries three lookups in turn: a location lookup for absolute
 * paths, a fully qualified class name under each project's top-level folders, and a
 * case-insensitive recursive search by name. The open methods set a temporary marker at the line,
 * let the editor jump to it, and then delete it.
 */
package com.ibm.appscan.eclipse.plugin.utils;

import java.io.File;
import java.net.URISyntaxException;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class FileLocator {
	
	private static String JAVA_EXT = ".java"; //$NON-NLS-1$

	public static IFile findFileInWorkspace(String path) throws CoreException, URISyntaxException {
		File file = new File(path);

		// check if we have a full path
		if (file.isAbsolute()) {
			// Absolute paths never fall back to the name searches; when nothing matches, the
			// result is null.
			return findFileFromFullPath(path);
		} else {
			// it could be a FQCN, e.g com.ibm.appscan.Test
			IFile theFile = findFileFromFQN(path);

			// final attempt, try to find the file by name
			if (theFile == null) {
				// For "Test", the lookup above only checks Test.java directly inside each
				// top-level folder, whereas this search adds the extension and descends into every
				// subfolder.
				theFile = findFileByName(path);
			}

			return theFile;
		}
	}

	public static IFileStore findFileOnSystem(String file) {
		IFileStore fileStore = EFS.getLocalFileSystem().getStore(new Path(file));
		// Returns null both for a missing path and for a directory.
		if (fileStore.fetchInfo().exists() && !fileStore.fetchInfo().isDirectory()) {
			return fileStore;
		} else {
			return null;
		}
	}

	private static IFile findFileFromFullPath(String file) throws URISyntaxException {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		
		IFile[] files = root.findFilesForLocationURI(new File(file).toURI(), 0x0A);
		return (files.length > 0) ? files[0] : null;
	}

	private static IFile findFileFromFQN(String fqn) throws CoreException {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		// For example, com.ibm.appscan.Test becomes com/ibm/appscan/Test.java, which is checked
		// directly under each top-level folder of each project, and the first hit wins.
		fqn = fqn.replace('.', '/').concat(JAVA_EXT);

		for (IProject project : root.getProjects()) {
			// Opens every project, closed ones included, because members() throws on a closed
			// project.
			project.open(null);

			for (IResource srcFolder : project.members()) {
				// is this entry source code?
				if (srcFolder.getType() == IResource.FOLDER) {
					IPath fullPath = srcFolder.getFullPath();
					IPath path = fullPath.append(fqn);
					if (root.exists(path)) {
						return root.getFile(path);
					}
				}
			}
		}
		return null;
	}

	private static IFile findFileByName(String fileName) throws CoreException {

		if (!fileName.endsWith(JAVA_EXT)) {
			fileName = fileName.concat(JAVA_EXT);
		}

		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

		for (IProject project : root.getProjects()) {
			project.open(null);

			for (IResource srcFolder : project.members()) {
				// is this entry source code?
				if (srcFolder.getType() == IResource.FOLDER) {

					// get the file path
					File directory = new File(root.getFolder(srcFolder.getFullPath()).getLocation().toOSString());

					// The workspace folder is turned into a disk directory for the walk, and any
					// match is mapped back to a workspace file.
					if (directory.isDirectory()) {
						File ret = findFile(directory, fileName);
						if (ret != null) {
							return root.getFileForLocation(Path.fromOSString(ret.getAbsolutePath()));
						}
					}
				}
			}
		}

		return null;
	}

	/*
	 * Recursively searches the directory for a file with the given name, ignoring case.
	 */
	private static File findFile(File directory, String name) {
		// The walk is depth-first in listFiles order, so a match deep in an earlier subfolder wins
		// over one later at the current level.
		for (File fileOrDirectory : directory.listFiles()) {
			if (fileOrDirectory.isDirectory()) {
				File file = findFile(fileOrDirectory, name);
				if (file != null) {
					return file;
				}
			} else if (fileOrDirectory.isFile() && fileOrDirectory.getName().equalsIgnoreCase(name)) {
				return fileOrDirectory;
			}
		}
		return null;
	}

	public static void openWorkspaceFile(IResource file, int line) throws CoreException {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// The marker exists only so openEditor can position the editor at the line, and it is
		// deleted once the editor is open.
		IMarker marker = file.createMarker(IMarker.TEXT);
		marker.setAttribute(IMarker.LINE_NUMBER, line);
		IDE.openEditor(page, marker);
		marker.delete();
	}

	public static void openExternalFile(IFileStore fileStore, int line) throws CoreException {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IEditorPart part = IDE.openEditorOnFileStore(page, fileStore);
		IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		// An external file has no workspace resource to carry a marker, so the marker goes on the
		// workspace root and is removed after gotoMarker.
		IMarker marker = workspaceRoot.createMarker(IMarker.TEXT);
		marker.setAttribute(IMarker.LINE_NUMBER, line);
		IDE.gotoMarker(part, marker);
		marker.delete();
	}

}

/*
 * Holds the property key names shared by the readers that fill the properties and the code that
 * reads them back, plus a check of whether a folder is a workspace.
 */
package com.ibm.appscan.common.eclipse.utils;

import java.io.File;

/**
 * The keys of the properties that the workspace reader writes, and workspace helpers.
 */
public class EclipseUtil {
	/** The class path of a project, delimited by the path separator. */
	public final static String CLASSPATH = "additional_classpath"; //$NON-NLS-1$
	/** The output directory of a project. */
	public final static String OUTPUT_DIR = "output_dir"; //$NON-NLS-1$
	/** The web content root of a project. */
	public final static String WEB_CONTENT = "web_content"; //$NON-NLS-1$
	/** The JDK of a project. */
	public final static String JDK_PATH = "jdk_path"; //$NON-NLS-1$
	/** The source roots of a project, delimited by a semicolon. */
	public final static String SRC_ROOT = "src_root"; //$NON-NLS-1$
	/** The folder that marks a workspace. */
	public final static String DOT_METADATA = ".metadata"; //$NON-NLS-1$

	/**
	 * @param workspace a directory, or null.
	 * @return true if the directory holds a .metadata folder.
	 */
	public static boolean isWorkspace(File workspace) {
		// Only a .metadata folder counts: a plain file of that name, or a null argument, yields
		// false.
		return workspace != null && new File(workspace, DOT_METADATA).isDirectory();
	}
}

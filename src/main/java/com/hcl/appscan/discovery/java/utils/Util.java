/*
 * Maps a class file name to the name of the Java source it came from, keeping any folders and
 * dropping a nested class suffix.
 */
package com.hcl.appscan.discovery.java.utils;

/**
 * Small helpers for Java file names.
 */
public class Util {

	/**
	 * @param classFile A class file name or path, e.g. a/b/A$1.class.
	 * @return The source file it was compiled from, e.g. a/b/A.java (inner classes map to their
	 *         outer class).
	 */
	public static String getJavaFile(String classFile) {
		String name = classFile.endsWith(".class") ? classFile.substring(0, classFile.length() - 6) : classFile; //$NON-NLS-1$
		int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		// The $ is searched for only after the last slash or backslash, so a $ in a folder name is
		// ignored; a/b/A$1 gives slash 3 and dollar 5, so the name becomes a/b/A.
		int dollar = name.indexOf('$', slash + 1);
		if (dollar > 0)
			name = name.substring(0, dollar);
		return name + ".java"; //$NON-NLS-1$
	}
}

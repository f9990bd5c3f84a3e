/*
 * Uses one separator to tell whether a target path points inside an archive, and to extract the
 * part after the innermost archive.
 */
package com.ibm.appscan.discovery.dir;

/**
 * Paths of targets nested in an archive: the archive's path, '!' and the path inside it, e.g.
 * "/apps/shop.ear!web.war".
 */
public class NestingUtil {

	/**
	 * The separator between an archive's path and the path inside it.
	 */
	public static final String NESTING_SEPARATOR = "!"; //$NON-NLS-1$

	private NestingUtil() {
	}

	/**
	 * @param path a target path.
	 * @return whether the path lies inside an archive.
	 */
	public static boolean isNestedPath(String path) {
		return path != null && path.contains(NESTING_SEPARATOR);
	}

	/**
	 * @param path a nested target path.
	 * @return the path inside the innermost archive, without a leading separator, e.g. "web.war"; the
	 *         path itself if it is not nested.
	 */
	public static String getNestedPart(String path) {
		// With no separator, lastIndexOf gives -1, so the substring starts at 0 and the whole path
		// is kept. Given "a.ear!b.war!/x.jar", the result here is "/x.jar".
		String part = path.substring(path.lastIndexOf(NESTING_SEPARATOR) + 1);
		// Strips every leading slash or backslash, so "/x.jar" becomes "x.jar".
		while (part.startsWith("/") || part.startsWith("\\")) //$NON-NLS-1$ //$NON-NLS-2$
			part = part.substring(1);
		return part;
	}
}

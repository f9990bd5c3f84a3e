package com.ibm.appscan.common.utils;

import com.ibm.appscan.common.Messages;
import com.ibm.security.annotation.SuppressSecurityTrace;
import com.ibm.security.annotation.ValidatorMethod;

import java.io.File;
import java.io.IOException;

/**
 * Utility class for handling paths.
 */
public class PathUtil {
	
	/**
	 * The trailing separator makes prefix checks match whole path segments: "/a/b/" does not
	 * prefix "/a/bc/", while "/a/b" would.
	 */
	private static String addTrailingSeparator(String path) {
		return path.endsWith(File.separator)
			? path
			: path + File.separator;
	}
	
	/**
	 * Check whether one file is a 'parent' of another file.
	 * Note this method returns an array of two strings, NOT a boolean.
	 * @param f1
	 * @param f2
	 * @return an array of two strings OR null if f1 is not a parent of f2.
	 * 
	 * The strings are (in order):
	 *    1. the canonical path of f1, plus File.separator
	 *    2. the canonical path of f2, plus File.separator (only if this starts with string 1 above)
	 */
	private static String[] checkIsParent(File f1, File f2) {
		try {
			// Canonical paths resolve ".." and symbolic links first, so "base/../x" is judged by
			// where it really points.
			String p1 = addTrailingSeparator(f1.getCanonicalPath());
			String p2 = addTrailingSeparator(f2.getCanonicalPath());
			// Equal paths pass, so a file counts as its own parent.
			if (!p2.startsWith(p1))
				return null;
			
			return new String[] { p1, p2 };
		}
		catch (IOException e) {
			// A path that cannot be canonicalized is treated as not a parent.
			return null;
		}
	}
	
	/**
	 * Return the file resulting from concatenating a base dir and a file name.
	 * @param parentDir the base directory
	 * @param fileName the file name (may be preceded by directory junk as long as the junk remains
	 * under the base directory)
	 * @return the resulting File object
	 * @throws IOException if the result is not under the base directory
	 */
	@ValidatorMethod
	public static File getSanitizedFile(String parentDir, String fileName) throws IOException {
		File ret = new File(parentDir, fileName);
		// Rejects names such as "../other" that leave parentDir once resolved.
		if (!isParent(new File(parentDir), ret))
			throw new IOException(Messages.getMessage("err.file.name.invalid", fileName, parentDir)); //$NON-NLS-1$

		return ret;
	}

	/**
	 * Check whether one file is a 'parent' of another file.
	 * @param f1
	 * @param f2
	 * @return true if f1 is a parent of f2 and false otherwise.
	 */
	@ValidatorMethod
	public static boolean isParent(File f1, File f2) {
		return checkIsParent(f1, f2) != null;
	}
	
	/**
	 * Make the file 'to' a relative path relative to 'from'. For example:
	 * Let from = 'parent/child/grandchild'
	 * and to = 'parent/uncle'
	 * The relative path of 'to' is '../../uncle'
	 * @param parent a parent of 'from' and 'to', must be null if there are no common parent dirs
	 * @param from
	 * @param to can be either relative or absolute -- must be a descendant of parent if defined
	 * @return the relative path. If 'from' and 'to' are not both descendants of the given parent,
	 * then 'to' itself is returned.
	 */
	public static File makeRelative(File parent, File from, File to) {
		if (parent == null || !isParent(parent, to))
			return to;
		
		File prefix = null;
		String[] paths = null;
		// Climbs from 'from' one directory at a time, adding ".." at each step, until it contains
		// 'to'. For example, grandchild reaches parent after two steps, giving "../.." plus
		// "uncle".
		while (from != null && (paths = checkIsParent(from, to)) == null) {
			from = from.getParentFile();
			prefix = new File(prefix, ".."); //$NON-NLS-1$
		}
		
		// from becomes null only after climbing past the root without reaching a directory that
		// contains 'to'.
		if (from == null)
			return to; // This would indicate something is bogus, e.g. parent isn't really a parent

		return new File(prefix, paths[1].substring(paths[0].length()));
	}

	/**
	 * Make the path 'to' a relative path relative to 'from', with respect to 'parent'.
	 * @param parent
	 * @param from
	 * @param to
	 * @return the relative path
	 * @see #makeRelative(File, File, File)
	 */
	public static String makeRelative(File parent, File from, String to) {
		return makeRelative(parent, from, new File(to)).getPath();
	}
	
	/**
	 * Make the given path absolute relative to the given absolute path.
	 * @param child a path (relative or absolute)
	 * @param absolutePath an absolute path
	 * @return 'child' if it is absolute, or 'absolutePath' + File.separator + child 
	 */
	@SuppressSecurityTrace
	public static String makeAbsolute(String child, String absolutePath) {
		File file = new File(child);
		// A null base returns the child unchanged, even when it is relative.
		if (file.isAbsolute() || absolutePath == null)
			return child;
		
		String ret = absolutePath;
		if(!".".equals(child)) { //$NON-NLS-1$
			// Avoid the extra "/."
			ret += File.separator + child;
		}
		
		return ret;
	}
	
}

/*
 * Small helpers that split a file name at its last dot, check names and hidden files, and format
 * byte counts. The name helpers first keep only the last path segment through File.getName, so
 * dots in folder names are never seen.
 */
package com.ibm.appscan.common.utils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * File name helpers.
 */
public class FileUtil {

	private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	private static final String INVALID_CHARS = "<>:\"/\\|?*"; //$NON-NLS-1$

	/**
	 * @param file a file
	 * @return the text after the last dot of its name, without the dot; empty if none
	 */
	public static String getFileExtension(File file) {
		return getFileExtension(file.getName());
	}

	/**
	 * @param path a file name or path
	 * @return the text after the last dot of its name, without the dot; empty if none
	 */
	public static String getFileExtension(String path) {
		String name = new File(path).getName();
		// Only the last dot counts, so "lib/archive.tar.gz" gives "gz". ".profile" gives "profile"
		// because its dot is at index 0.
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1); //$NON-NLS-1$
	}

	/**
	 * @param file a file
	 * @return its name without the last dot and what follows
	 */
	public static String getBaseName(File file) {
		return getBaseName(file.getName());
	}

	/**
	 * @param path a file name or path
	 * @return its name without folders, the last dot and what follows
	 */
	public static String getBaseName(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		// ".profile" gives an empty base name, and "a.b.c" gives "a.b".
		return dot < 0 ? name : name.substring(0, dot);
	}

	/**
	 * @param file a file
	 * @param extension the new extension, with its dot
	 * @return the file in the same folder with the same base name and the new extension
	 */
	public static File getSiblingWithExt(File file, String extension) {
		// The extension is appended as given, so "app.jar" with ".xml" gives "app.xml" beside it.
		// A file with no parent gets a relative result.
		return new File(file.getParentFile(), getBaseName(file) + extension);
	}

	/**
	 * @param name a file name
	 * @return whether the name can be used for a file on any common system: not empty, no
	 *         folder separators, reserved or control characters, and not "." or ".."
	 */
	public static boolean isValidFilename(String name) {
		if (name == null || name.trim().isEmpty() || name.equals(".") || name.equals("..")) //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		for (char c : name.toCharArray()) {
			// Characters below space are the control characters, and the reserved set holds both
			// folder separators. A name such as "a " passes, because only an all-blank name is
			// refused.
			if (c < ' ' || INVALID_CHARS.indexOf(c) >= 0)
				return false;
		}
		return true;
	}

	/**
	 * @param file a file
	 * @return whether it is hidden, or its name starts with a dot
	 */
	public static boolean isHidden(File file) {
		// On Unix File.isHidden already means a leading dot. The name check gives the same rule on
		// Windows, where isHidden reads the hidden attribute.
		return file.isHidden() || file.getName().startsWith("."); //$NON-NLS-1$
	}

	/**
	 * @param size a number of bytes
	 * @return the size in the largest unit that keeps it at 1 or more, such as "1.5 MB"
	 */
	public static String getByteStringFromFileSize(long size) {
		double value = size;
		int unit = 0;
		// The loop stops at TB, so 2^50 bytes gives "1,024 TB". A negative or sub-1024 size stays
		// in bytes: 1023 gives "1,023 B".
		while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		// For 1572864 the loop divides twice, giving 1536 and then 1.5, so the result is "1.5 MB".
		// One decimal is kept, and the grouping sign follows the default locale.
		return new DecimalFormat("#,##0.#").format(value) + ' ' + SIZE_UNITS[unit]; //$NON-NLS-1$
	}
}

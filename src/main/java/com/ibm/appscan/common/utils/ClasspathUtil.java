/*
 * Builds classpath strings and merges them into the "classpath" property of a scan target's build
 * info. joinPaths and joinRelativePaths flatten arrays of classpaths into one string separated by
 * File.pathSeparatorChar and drop empty pieces. appendToClasspath splits its input the same way,
 * can drop entries already present, and writes the old value followed by the new entries back.
 */
package com.ibm.appscan.common.utils;

import com.ibm.appscan.common.model.IScanTargetMinProxy;

import java.io.File;
import java.util.Arrays;

/**
 * Joins classpaths and adds entries to the classpath build info of a scan target.
 */
public class ClasspathUtil {

	/** The build info key of the classpath that discovery finds. */
	private static final String CLASSPATH = "classpath"; //$NON-NLS-1$

	/**
	 * Joins classpaths with the path separator; null and empty ones are left out.
	 * @param paths the classpaths
	 * @return the joined classpath, empty if there is none
	 */
	public static String joinPaths(String[] paths) {
		StringBuilder joined = new StringBuilder();
		for (String path : paths) {
			if (path == null || path.isEmpty())
				continue;
			// The separator goes only between kept pieces, so {"a", null, "", "b"} gives "a:b" on
			// Unix (';' on Windows), never a leading or doubled separator.
			if (joined.length() > 0)
				joined.append(File.pathSeparatorChar);
			joined.append(path);
		}
		return joined.toString();
	}

	/**
	 * Joins classpaths, making each relative entry absolute against a base directory.
	 * @param base the directory that relative entries start from
	 * @param paths the classpaths
	 * @return the joined classpath
	 */
	public static String joinRelativePaths(String base, String[] paths) {
		StringBuilder joined = new StringBuilder();
		for (String path : paths) {
			if (path == null)
				continue;
			// Each classpath may hold several entries, and splitting lets each one be made
			// absolute on its own. Base "/lib" and "x.jar:/opt/y.jar" give
			// "/lib/x.jar:/opt/y.jar". A null base leaves relative entries as they are.
			for (String entry : path.split(File.pathSeparator)) {
				if (entry.isEmpty())
					continue;
				File file = new File(entry);
				if (!file.isAbsolute() && base != null)
					file = new File(base, entry);
				if (joined.length() > 0)
					joined.append(File.pathSeparatorChar);
				joined.append(file.getPath());
			}
		}
		return joined.toString();
	}

	/**
	 * Adds entries at the end of a target's classpath.
	 * @param path one or more entries, joined with the path separator
	 * @param proxy the target
	 */
	public static void appendToClasspath(String path, IScanTargetMinProxy proxy) {
		appendToClasspath(path, proxy, false);
	}

	/**
	 * Adds entries at the end of a target's classpath.
	 * @param path one or more entries, joined with the path separator
	 * @param proxy the target
	 * @param skipPresent whether entries already on the classpath are left out
	 */
	public static void appendToClasspath(String path, IScanTargetMinProxy proxy, boolean skipPresent) {
		if (path == null || path.isEmpty())
			return;
		String classpath = proxy.getBuildInfo().getProperty(CLASSPATH);
		StringBuilder added = new StringBuilder();
		for (String entry : path.split(File.pathSeparator)) {
			if (entry.isEmpty())
				continue;
			// Present means an exact string match with a stored entry, so "lib/a.jar" and
			// "./lib/a.jar" differ, and repeats inside path itself are all kept. Stored "a:b" with
			// path "b:c" gives "a:b:c" with skipPresent and "a:b:b:c" without.
			if (skipPresent && classpath != null && Arrays.asList(classpath.split(File.pathSeparator)).contains(entry))
				continue;
			if (added.length() > 0)
				added.append(File.pathSeparatorChar);
			added.append(entry);
		}
		// The property is left untouched, even when unset, if every entry was skipped. A null
		// stored value is dropped by joinPaths, so the result is then just the new entries.
		if (added.length() > 0)
			proxy.getBuildInfo().setProperty(CLASSPATH, joinPaths(new String[] {classpath, added.toString()}));
	}
}

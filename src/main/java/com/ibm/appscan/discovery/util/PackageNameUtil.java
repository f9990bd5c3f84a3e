/*
 * Cuts a dotted package name down to at most its first three segments.
 */
package com.ibm.appscan.discovery.util;

/**
 * Shortens package names into the namespaces a target is analysed under.
 */
public class PackageNameUtil {

	/**
	 * Namespaces keep at most this many leading segments of a package name.
	 */
	private static final int MAX_SEGMENTS = 3;

	/**
	 * @param packageName A dotted package name, e.g. com.acme.web.util.
	 * @return Its first three segments, e.g. com.acme.web; a shorter name as it is.
	 */
	public static String trimPackageName(String packageName) {
		// split takes a regex, hence the escaped dot. An empty name yields one part and comes back
		// unchanged.
		String[] parts = packageName.split("\\."); //$NON-NLS-1$
		if (parts.length <= MAX_SEGMENTS)
			return packageName;
		// For example, a.b.c.d splits into four parts, so the builder joins parts 0 to 2 into
		// a.b.c.
		StringBuilder ret = new StringBuilder(parts[0]);
		for (int i = 1; i < MAX_SEGMENTS; i++)
			ret.append('.').append(parts[i]);
		return ret.toString();
	}
}

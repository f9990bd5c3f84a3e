// Stand-in for the string helpers of the analyzer's shared library
// (com.ibm.android.analyzer.common.utils.StringUtils).
package com.ibm.android.analyzer.common.utils;

/**
 * String helpers.
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * @param s a string or null
	 * @return true if s is null, empty or only white space
	 */
	public static boolean isNullOrWhitespace(String s) {
		return s == null || s.trim().isEmpty();
	}

	/**
	 * @param parts the strings to join
	 * @param separator put between two strings
	 * @return the strings joined
	 */
	public static String join(Iterable<String> parts, char separator) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (sb.length() > 0)
				sb.append(separator);
			sb.append(part);
		}
		return sb.toString();
	}
}

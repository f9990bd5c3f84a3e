package com.ibm.appscan.common.model;

import java.util.regex.Pattern;

/**
 * A pattern that works with Strings (character sequences).<br>
 * We will use something like Ant zip include and exclude patterns, where
 * / separators (no real concept of ! so we'll use that to mean "not", whereas
 * in the zip version it's explicit in the include/exclude lists).
 * Then two types of wild cards are considered: '*' and '**'
 * 
 * <pre>
 * 	if there is no separator then this is a shorthand for **!**
 * 	if the pattern has no postSeparator then it is assumed to be for files
 * 	if the pattern has 1+ postseparators then it is for directories
 * </pre>
 */
public class StringPattern
{
	/**
	 * '*' stays within one name segment, while PATH_ANY also crosses '/'. Neither crosses '!'.
	 */
	private static final String NAME_ANY = "[^!/]*"; //$NON-NLS-1$
	private static final String PATH_ANY = "[^!]*";  //$NON-NLS-1$
	private static final String SLASH = "/"; //$NON-NLS-1$
	/**
	 * The match must begin just after a '!' or '/'. For example, "*.java" compiles to
	 * "^.*[!/][^!/]*\.java$", which matches "src/A.java" but not "A.java".
	 */
	private static final String BEGIN = "^.*[!/]"; //$NON-NLS-1$
	private static final String END = "$"; //$NON-NLS-1$

	private String m_str;
	private Pattern m_pattern;

	public StringPattern(String str)
	{
		m_str = str;
		str = replaceSeparators(str);
		
		// Escape the dot characters since they are interpreted by the Pattern class
		str = str.replaceAll("\\.", "\\\\."); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Replace the single '*' strings with '[^!/]*' and the '**' strings with '[^!]*'
		str = str.replaceAll("(?<!\\*)\\*(?!\\*)", NAME_ANY); //$NON-NLS-1$
		str = str.replaceAll("\\*\\*+", PATH_ANY); //$NON-NLS-1$
		
		// If it ends in a '/' then also match any path below that directory
		if (str.endsWith(SLASH))
		{
			// For example, "bin/" becomes "^.*[!/]bin/[^!]*$", which matches anything below a bin
			// directory, such as "x/bin/a/B.class".
			str += PATH_ANY;
		}
		
		// The pattern must follow a '!' or '/' separator and reach the end of the string
		m_pattern = Pattern.compile(BEGIN + str + END);
	}
	
	/**
	 * Replaces all '\' characters with '/'.
	 * 
	 * @param str The source string.
	 * @return The source String, but with all '\' characters replaced with '/'.
	 */
	private String replaceSeparators(String str) {
		return str.replaceAll("\\\\", SLASH); //$NON-NLS-1$
	}
	

	/**
	 * Calls matches on the underlying <code>Pattern</code>.
	 * 
	 * @param source The source string to match against.
	 * @return True iff this pattern matches the entire source String.
	 */
	public boolean matches(String source)
	{
		// The source gets the same '\' to '/' conversion as the pattern, so Windows paths match.
		return m_pattern.matcher(replaceSeparators(source)).matches();
	}
	
	@Override
	public String toString()
	{
		return m_str;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o instanceof StringPattern) {
			return m_str.equals(((StringPattern) o).m_str);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return m_str.hashCode();
	}
}

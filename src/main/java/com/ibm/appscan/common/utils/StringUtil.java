package com.ibm.appscan.common.utils;

import com.ibm.appscan.common.Messages;
import com.ibm.appscan.common.error.AppScanException;
import com.ibm.security.annotation.ValidatorMethod;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	private static final String SUFFIX = "..."; //$NON-NLS-1$
	
	private static final Pattern ESCAPED_UNICODE = Pattern.compile("\\\\u(\\p{XDigit}{4})"); //$NON-NLS-1$
	private static final Pattern UUID = Pattern.compile("^[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}$"); //$NON-NLS-1$
	
	public static String shortenString(String str, int length, String suffix) {
		// The result is exactly length characters, suffix included. For example, "abcdefghij"
		// shortened to 8 with "..." gives "abcde...".
		if (str.length() > length)
			str = str.substring(0, length-suffix.length()) + suffix;
		return str;
	}

	public static String shortenString(String str, int length) {
		return shortenString(str, length, SUFFIX);
	}
	
	public static String unescapeUnicode(String str) {
		StringBuffer sb = new StringBuffer();
		Matcher m = ESCAPED_UNICODE.matcher(str);
		while(m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(new StringBuilder().append((char)Integer.parseInt(m.group(1), 16)).toString()));
		}
		
		m.appendTail(sb);
		return sb.toString();
	}
	
	@ValidatorMethod
	public static String getCleanXml(String string) {
		StringBuffer sb = new StringBuffer();
		// Every '&' is escaped, including ones in existing entities, so "&lt;" becomes "&amp;lt;".
		for (char c : string.toCharArray()) {
			switch (c) {
				case '<':
					sb.append("&lt;"); //$NON-NLS-1$
					break;
				case '>':
					sb.append("&gt;"); //$NON-NLS-1$
					break;
				case '&':
					sb.append("&amp;"); //$NON-NLS-1$
					break;
				case '"':
					sb.append("&quot;"); //$NON-NLS-1$
					break;
				case '\'':
					sb.append("&apos;"); //$NON-NLS-1$
					break;
				default:
					sb.append(c);
			}
		}

		return sb.toString();
	}
	
	public static char[] getCharsFromStringBuilder(StringBuilder sb) {
		char[] ret = new char[sb.length()];
		sb.getChars(0, sb.length(), ret, 0);
		return ret;
	}
	

	/**
	 * Verify that a string is the correct format for a UUID.
	 * Basically, format is 36 characters: 8 hex digits, 3 x 4 hex digits, and 12 hex digits,
	 * separated by hyphens.
	 * @param uuid
	 * @return the uuid if it is in the correct format, otherwise throw an exception
	 * @throws AppScanException if the string is not in the correct UUID format
	 */
	@ValidatorMethod
	public static String getCleanUuid(String uuid) throws AppScanException {
		// Matching ignores case by lowercasing, but the input is returned with its original
		// casing.
		if (UUID.matcher(uuid.toLowerCase()).matches())
			return uuid;
		
		throw new AppScanException(Messages.getMessage("err.invalid.uuid", uuid)); //$NON-NLS-1$
	}

}

/*
 * Encodes a map of fields as application/x-www-form-urlencoded text and returns it as a char
 * array.
 */
package com.ibm.appscan.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP helpers.
 */
public class HttpUtil {

	/**
	 * Builds URL-encoded form data, name=value pairs joined with '&amp;'.
	 * @param params the fields; null values give empty values
	 * @return the encoded text
	 * @throws UnsupportedEncodingException if UTF-8 is not supported
	 */
	public static char[] buildQueryString(Map<String, char[]> params) throws UnsupportedEncodingException {
		StringBuilder query = new StringBuilder();
		// Pairs follow the map's iteration order. URLEncoder turns a space into '+', so an
		// insertion-ordered {"user": "a b", "pw": null} gives "user=a+b&pw=".
		for (Map.Entry<String, char[]> param : params.entrySet()) {
			if (query.length() > 0)
				query.append('&');
			query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('='); //$NON-NLS-1$
			if (param.getValue() != null)
				query.append(URLEncoder.encode(new String(param.getValue()), "UTF-8")); //$NON-NLS-1$
		}
		return StringUtil.getCharsFromStringBuilder(query);
	}
}

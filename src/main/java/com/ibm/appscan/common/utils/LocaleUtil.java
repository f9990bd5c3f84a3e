/*
 * Converts between locale strings such as en-US or zh_CHT and Locale objects, mapping two special
 * country codes to ISO 3166 codes on the way in.
 */
package com.ibm.appscan.common.utils;

import java.util.Locale;

/**
 * Utility for locale data
 * 
 */
public class LocaleUtil {
	/**
	 * Map the culture name <tt>country</tt> to an ISO 3166 country code.
	 * <tt>country</tt> will be returned if a special mapping is not defined.
	 */
	private static String mapCountry(String country) {
		// Some special country handling
		if ("CHS".equals(country)) {
			return "CN";
		} else if ("CHT".equals(country)) {
			return "TW";
		}
		
		return country;
	}
	
	/**
	 * @param localeString a locale string in the form language[-||_]country[-||_]variant or language[-||_]country
	 * 
	 * @return Convert a locale string to a locale. If <tt>localeString</tt> is null or an empty string then
	 * {@link Locale#getDefault()} is returned.
	 */
	public static Locale toLocale(String localeString) {
		Locale locale = null;
		if (null != localeString && !localeString.trim().isEmpty()) {
			// The limit of 3 keeps everything after the second separator as the variant, so
			// "de_DE_a-b" gives [de, DE, a-b]; both - and _ are accepted as separators.
			String[] parts = localeString.split("-|_", 3);
			int length = parts.length;
			if (length >= 2) {
				// Only the country part is remapped, so "zh-CHT" becomes language zh with country
				// TW.
				parts[1] = mapCountry(parts[1]);
				if (length == 2) {
					locale = new Locale(parts[0], parts[1]);
				} else {
					locale = new Locale(parts[0], parts[1], parts[2]);
				}
			} else {
				// Assume it is just a language name
				locale = new Locale(parts[0]);
			}
		} else {
			locale = Locale.getDefault();
		}
		return locale;
	}
	
	/**
	 * @return the canonical string representation of the locale, which is compatible with {@link #toLocale(String)}.
	 */
	public static String toString(Locale locale) {
		String localeString = locale.getLanguage();
		String country = locale.getCountry();
		// The variant is never written, so a three-part locale does not round-trip through
		// toLocale. Locale("zh", "TW") gives "zh-TW", and a language-only locale gives just the
		// language.
		if (!country.isEmpty()) {
			localeString = localeString + '-' + country;
		}
		return localeString;
	}
}

/*
 * Maps a Java Locale to the locale code sent to the scanning service, falling back to "en-US".
 */
package com.ibm.appscan.scans;

import com.ibm.appscan.common.utils.LocaleUtil;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

public class Locales {
	private final static Map<String, String> SUPPORTED_LOCALES = new Hashtable<String, String>();
	static {
		SUPPORTED_LOCALES.put("en", "en-US");
		SUPPORTED_LOCALES.put("de", "de-DE");
		SUPPORTED_LOCALES.put("es", "es-ES");
		SUPPORTED_LOCALES.put("fr", "fr-FR");
		SUPPORTED_LOCALES.put("it", "it-IT");
		SUPPORTED_LOCALES.put("ja", "ja-JP");
		SUPPORTED_LOCALES.put("ko", "ko-KR");
		SUPPORTED_LOCALES.put("pt", "pt-BR");
		SUPPORTED_LOCALES.put("ru", "ru-RU");
		SUPPORTED_LOCALES.put("zh-CN", "zh-CHS");
		SUPPORTED_LOCALES.put("zh-TW", "zh-CHT");
	}
	
	public static String getSupportedLocaleString(Locale locale) {
		// The bare language is tried first, so any "pt" locale gives "pt-BR". There is no bare
		// "zh" key, so the region-keyed Chinese entries are reached only through the second lookup
		// on the full LocaleUtil string.
		String localeString = SUPPORTED_LOCALES.get(locale.getLanguage());
		if (localeString == null) {
			localeString = SUPPORTED_LOCALES.get(LocaleUtil.toString(locale));
			if (localeString == null) {
				return "en-US";
			}
		}
		return localeString;
	}
	
}

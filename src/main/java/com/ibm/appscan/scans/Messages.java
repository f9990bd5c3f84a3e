/*
 * Loads localized strings from the "com.ibm.appscan.scans.messages" bundle into the public fields
 * of a per-locale Messages object. Objects are cached in a static map, so each locale is loaded
 * once.
 */
package com.ibm.appscan.scans;

import com.ibm.appscan.common.MessagesBundle;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

public class Messages {
	private final static Map<Locale, Messages> ALL_MESSAGES = new Hashtable<Locale, Messages>();
	
	public String DEFAULT_APP;
	
	private Messages(Locale locale) {
		MessagesBundle bundle = new MessagesBundle("com.ibm.appscan.scans.messages", locale, Messages.class.getClassLoader()); //$NON-NLS-1$
		// Each public field receives the bundle message whose key is the field's name, so a new
		// message needs a public String field named after its key; any failure is swallowed and
		// leaves that field null.
		for (Field field : Messages.class.getDeclaredFields()) {
			if (Modifier.isPublic(field.getModifiers())) {
				try {
					field.set(this, bundle.getMessage(field.getName()));
				} catch (Exception e) {}
			}
		}
	}
	
	public static Messages get(Locale locale) {
		// Check and insert share one lock so a locale is built once. Entries are never removed,
		// and the read after the block uses Hashtable's own synchronization.
		synchronized (ALL_MESSAGES) {
			if (!ALL_MESSAGES.containsKey(locale)) {
				ALL_MESSAGES.put(locale, new Messages(locale));
			}
		}
		return ALL_MESSAGES.get(locale);
	}
	
	public static String bind(String message, Object...objects) {
		return MessagesBundle.bind(message, objects);
	}
}

package com.ibm.appscan.common;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * Utility class to fetch messages and extract available keys.
 */
public final class MessagesBundle {


	private ResourceBundle m_bundle;
	/**
	 * Creates a MessagesBundle instance from name.
	 *
	 * @param name the bundle name
	 * @param loc the locale
	 * @param cl the class loader
	 */
	public MessagesBundle(String name, Locale loc, ClassLoader cl) {
		m_bundle = ResourceBundle.getBundle(name, loc, cl);
	}

	/**
	 * Creates a MessagesBundle instance from name with default locale.
	 *
	 * @param name the bundle name
	 * @param cl the classloader
	 */
	public MessagesBundle (String name, ClassLoader cl) {
		this(name, Locale.getDefault(), cl);
	}

	/**
	 * Replaces arguments in a message (indicated by {0}, {1}, ...).
	 *
	 * @param message the message
	 * @param objects the arguments
	 * @return the bound message
	 */
	public static String bind(String message, Object... objects) {
		// Formatting runs only when the text holds "{0}" and arguments were given, so a message
		// that uses only {1} or later comes back unbound.
		if (message.contains("{0}") && (objects.length > 0)) {
			try {
				return MessageFormat.format(message, objects);
			} catch (IllegalArgumentException e) {
				return message;
			}
		} else {
			return message;
		}
	}

	/**
	 * Returns a message for the specified key with argument substitution. The message
	 * will be taken from the bundle.
	 *
	 * @param key the message key
	 * @param objects the arguments
	 * @return the message
	 */
	public String getMessage(String key, Object... objects) {
		// An absent key throws MissingResourceException from here, and it is not caught.
		String message = m_bundle.getString(key);
		return bind(message, objects);
	}
	
	/**
	 * Returns the bundle keys.
	 *
	 * @return the keys
	 */
	public Set<String> keySet() {
		return m_bundle.keySet();
	}

}

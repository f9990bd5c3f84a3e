package com.ibm.appscan.saas.external.messages;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The agent service's user messages, from the bundle {@code com.ibm.appscan.saas.external.messages.messages}.
 * Messages with arguments are {@link java.text.MessageFormat} patterns.
 */
public class Messages {

	private static final ResourceBundle _bundle = ResourceBundle.getBundle("com.ibm.appscan.saas.external.messages.messages"); //$NON-NLS-1$

	private Messages() {
	}

	/**
	 * @param key the message key
	 * @return the message, or the key between '!' if the bundle lacks it
	 */
	public static String getString(String key) {
		try {
			return _bundle.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}

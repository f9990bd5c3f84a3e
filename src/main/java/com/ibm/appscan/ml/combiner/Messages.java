package com.ibm.appscan.ml.combiner;

import com.ibm.appscan.common.MessagesBundle;

/**
 * Externalized string bundler for the combiner messages
 *
 */
public class Messages {

	/**
	 * The bundle is loaded once, through this class's own loader.
	 */
	private static final MessagesBundle BUNDLE = new MessagesBundle("com.ibm.appscan.ml.combiner.messages", Messages.class.getClassLoader());
	
	/**
	 * Get the externalized string with the given key.
	 * @param key the message key.
	 * @param args Parameters for the external string.
	 * @return the externalized string of the given key.
	 */
	public static String getMessage(String key, Object... args) {
		return BUNDLE.getMessage(key, args);
	}
}

package com.ibm.appscan.discovery.was;

import com.ibm.appscan.common.MessagesBundle;

/**
 * Get Messages bundle from MessagesBundle
 *
 */
public class Messages {
	/**
	 * One bundle is shared by every caller, loaded from this class's own loader, so the messages
	 * resource must be reachable from it.
	 */
	private static final MessagesBundle BUNDLE = new MessagesBundle("com.ibm.appscan.discovery.was.messages", Messages.class.getClassLoader()); //$NON-NLS-1$

	/**
	 * Gets the message
	 * @param key key to find the message
	 * @param args arguments to be used when formatting the message
	 * @return message string
	 * @see MessagesBundle#getMessage(String, Object...)
	 */
	public static String getMessage(String key, Object... args) {
		return BUNDLE.getMessage(key, args);
	}

}

package com.ibm.appscan.discovery;

import com.ibm.appscan.common.MessagesBundle;

/**
 * The messages of the discovery framework.
 */
public class Messages {
	private static final MessagesBundle _bundle = new MessagesBundle("com.ibm.appscan.discovery.messages", Messages.class.getClassLoader()); //$NON-NLS-1$

	/**
	 * @param key the message key.
	 * @param args the arguments bound into the message.
	 * @return the message text.
	 */
	public static String getMessage(String key, Object... args) {
		return _bundle.getMessage(key, args);
	}
}

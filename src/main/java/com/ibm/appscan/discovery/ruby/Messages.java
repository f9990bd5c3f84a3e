package com.ibm.appscan.discovery.ruby;

import com.ibm.appscan.common.MessagesBundle;

/**
 * The messages of the Ruby discovery classes.
 */
public class Messages {

	private static final MessagesBundle BUNDLE =
		new MessagesBundle("com.ibm.appscan.discovery.ruby.messages", Messages.class.getClassLoader()); //$NON-NLS-1$

	/**
	 * @param key the key into the resource bundle.
	 * @param params the arguments bound into the message.
	 * @return the message text.
	 */
	public static String getMessage(String key, Object... params) {
		return BUNDLE.getMessage(key, params);
	}
}

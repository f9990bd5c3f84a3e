package com.ibm.appscan.common.eclipse;

import com.ibm.appscan.common.MessagesBundle;

/**
 * Provides access to the localized messages of the Eclipse workspace reader.
 */
public class Messages {
	private static final MessagesBundle BUNDLE = new MessagesBundle("com.ibm.appscan.common.eclipse.messages", Messages.class.getClassLoader()); //$NON-NLS-1$

	/**
	 * Looks up key in this package's message bundle and formats it with args, if any.
	 * 
	 * @param key the message key.
	 * @param args the arguments of the message.
	 * @return the message.
	 */
	public static String getMessage(String key, Object... args) {
		return BUNDLE.getMessage(key, args);
	}
}

package com.ibm.appscan.common;

public class Messages {
	/**
	 * Loads the common messages bundle through this class's own class loader.
	 */
	private static final MessagesBundle _bundle = new MessagesBundle("com.ibm.appscan.common.messages", Messages.class.getClassLoader()); //$NON-NLS-1$

	/**
	 * Returns the message for the key, with its arguments bound.
	 * @param key the message key
	 * @param args the arguments
	 * @return the message
	 */
	public static String getMessage(String key, Object ... args) {
		return _bundle.getMessage(key, args);
	}
}

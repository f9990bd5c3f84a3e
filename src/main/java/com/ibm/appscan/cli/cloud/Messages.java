package com.ibm.appscan.cli.cloud;

import com.ibm.appscan.common.MessagesBundle;

/**
 * Messages of the cloud scan and report commands.
 */
public class Messages {
	/**
	 * Loads the cloud messages bundle through this class's own class loader.
	 */
	private static final MessagesBundle _bundle = new MessagesBundle("com.ibm.appscan.cli.cloud.messages", Messages.class.getClassLoader()); //$NON-NLS-1$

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

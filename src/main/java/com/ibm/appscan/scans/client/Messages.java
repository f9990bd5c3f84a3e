package com.ibm.appscan.scans.client;

import com.ibm.appscan.common.MessagesBundle;

/**
 * A class that provides string translation services.
 * 
 */
public class Messages {
	
	/**
	 * The bundle is loaded with this class's loader, so the messages properties must be reachable
	 * from that loader.
	 */
	private static final MessagesBundle BUNDLE = new MessagesBundle("com.ibm.appscan.scans.client.messages",
			Messages.class.getClassLoader()); //$NON-NLS-1$
	
	/**
	 * Get a localized message.
	 * @param key A key to the message.
	 * @param args Any arguments to the message.
	 * @return The localized message.
	 */
	public static String getMessage(String key, Object ... args) {
		return BUNDLE.getMessage(key, args);
	}
}

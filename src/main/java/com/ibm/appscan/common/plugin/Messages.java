package com.ibm.appscan.common.plugin;

import com.ibm.appscan.common.MessagesBundle;

/**
 * The Messages class provides correctly localized messages from a resource bundle based on the default locale.
 */
public class Messages {

	/**
	 * Messages are looked up in this package's messages bundle, loaded through this class's own
	 * class loader.
	 */
	private static final MessagesBundle BUNDLE = new MessagesBundle("com.ibm.appscan.common.plugin.messages", Messages.class.getClassLoader()); //$NON-NLS-1$

	/**
	 * Get a correctly localized message, with substitutions
	 * @param key
	 * @param parms
	 * @return message
	 */
	public static String getMessage(String key, Object... parms) {
		return BUNDLE.getMessage(key, parms);
	}
}

/*
 * Resolves localized message text by key from the plugin's messages bundle, filling placeholders
 * with the given arguments.
 */
package com.ibm.appscan.visualstudio.plugin;

import com.ibm.appscan.common.MessagesBundle;

public class Messages {
	private static final MessagesBundle BUNDLE = new MessagesBundle("com.ibm.appscan.visualstudio.plugin.messages", Messages.class.getClassLoader());

	public static String getMessage(String key, Object... args) {
		return BUNDLE.getMessage(key, args);
	}
}

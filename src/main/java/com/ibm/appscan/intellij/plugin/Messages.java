package com.ibm.appscan.intellij.plugin;

import com.ibm.appscan.common.MessagesBundle;

/**
 * This class localizes text that gets displayed in the UI.
 */
public class Messages {
	/**
	 * Loading through this class's loader resolves the bundle from the plugin's own resources.
	 */
	private static final MessagesBundle BUNDLE = new MessagesBundle("com.ibm.appscan.intellij.plugin.messages", Messages.class.getClassLoader()); //$NON-NLS-1$

	/**
	 * Get the specified message
	 *
	 */
	public static String getMessage(String key, Object... args) {
		return BUNDLE.getMessage(key, args);
	}
}

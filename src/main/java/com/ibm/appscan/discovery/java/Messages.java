/*
 * Looks up localized text by key in the Java discovery message bundle, formatting it with the
 * given arguments.
 */
package com.ibm.appscan.discovery.java;

import com.ibm.appscan.common.MessagesBundle;

public class Messages {

	private static final MessagesBundle BUNDLE = new MessagesBundle("com.ibm.appscan.discovery.java.messages", Messages.class.getClassLoader()); //$NON-NLS-1$

	public static String getMessage(String key, Object... args) {
		return BUNDLE.getMessage(key, args);
	}

}

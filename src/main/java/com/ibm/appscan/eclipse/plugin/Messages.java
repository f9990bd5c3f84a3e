/*
 * Looks up localized plugin strings by key, substituting the given tokens, from one shared message
 * bundle.
 */
package com.ibm.appscan.eclipse.plugin;

import com.ibm.appscan.common.MessagesBundle;

public class Messages {

	private static final MessagesBundle BUNDLE = new MessagesBundle("com.ibm.appscan.eclipse.plugin.messages", Messages.class.getClassLoader()); //$NON-NLS-1$

	public static String getMessage(String key, Object... tokens)
	{
		return BUNDLE.getMessage(key, tokens);
	}

}

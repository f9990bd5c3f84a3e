/*
 * Looks up message text by id in a bundle loaded with this class's class loader, substituting the
 * arguments.
 */
package com.ibm.appscan.discovery.jee;

import com.ibm.appscan.common.MessagesBundle;

public class Messages {
	private static final MessagesBundle BUNDLE = new MessagesBundle("com.ibm.appscan.discovery.jee.messages", Messages.class.getClassLoader()); //$NON-NLS-1$

	public static String getMessage(String id, Object... args)
	{
		return BUNDLE.getMessage(id, args);
	}
}

package com.ibm.appscan.discovery.ws;

import com.ibm.appscan.common.MessagesBundle;

public class Messages
{

	/**
	 * Loaded once with this class's loader, so the messages file is looked up beside this package.
	 */
	private static final MessagesBundle
			BUNDLE = new MessagesBundle("com.ibm.appscan.discovery.ws.messages", Messages.class.getClassLoader()); //$NON-NLS-1$

	/**
	 * Look up a message by key.
	 * 
	 * @param key
	 *            The message key.
	 * @return The message.
	 */
	public static String getMessage(String key, Object... args)
	{
		return BUNDLE.getMessage(key, args);
	}

}

/*
 * Formats localized messages by key from the com.hcl.irx.slice.messages bundle, substituting the
 * given arguments.
 */
package com.hcl.irx.slice;

import com.ibm.appscan.common.MessagesBundle;

public class Messages {

	private static final MessagesBundle BUNDLE = new MessagesBundle("com.hcl.irx.slice.messages", Messages.class.getClassLoader()); //$NON-NLS-1$

	public static String getMessage(String key, Object... args)
	{
		return BUNDLE.getMessage(key, args);
	}

}

/*
 * Looks up message text by key in a bundle loaded through this class's class loader, passing
 * format arguments through.
 */
package com.hcl.appscan.discovery.crypto;

import com.ibm.appscan.common.MessagesBundle;

public class Messages {
	private static final MessagesBundle _bundle = new MessagesBundle("com.hcl.appscan.discovery.crypto.messages", Messages.class.getClassLoader()); //$NON-NLS-1$
	
	public static String getMessage(String key, Object ... args) {
		return _bundle.getMessage(key, args);
	}
}

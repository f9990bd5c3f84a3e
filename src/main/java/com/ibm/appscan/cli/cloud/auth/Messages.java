/*
 * Looks up localized text for this package from the auth messages bundle, which is loaded through
 * this class's class loader.
 */
package com.ibm.appscan.cli.cloud.auth;

import com.ibm.appscan.common.MessagesBundle;

public class Messages {
	private static final MessagesBundle BUNDLE = new MessagesBundle("com.ibm.appscan.cli.cloud.auth.messages", Messages.class.getClassLoader());
	
	/**
	 * Fills any placeholders in the message with args.
	 */
	public static String getMessage(String key, Object... args){
		return BUNDLE.getMessage(key, args);
	}
}

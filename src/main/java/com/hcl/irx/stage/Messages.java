/*
 * Looks up localized message text by key from the com.hcl.irx.stage.messages bundle, formatting it
 * with the arguments.
 */
package com.hcl.irx.stage;

import com.ibm.appscan.common.MessagesBundle;

public class Messages {
	
	private static final MessagesBundle BUNDLE = new MessagesBundle("com.hcl.irx.stage.messages", Messages.class.getClassLoader());
	
	public static String getMessage(String key, Object... args){
		return BUNDLE.getMessage(key, args);
	}
}

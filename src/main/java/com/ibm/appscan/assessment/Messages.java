/*
 * Looks up message strings by key from one bundle, loaded once with this class's class loader.
 */
package com.ibm.appscan.assessment;

import com.ibm.appscan.common.MessagesBundle;

/**
 * Wrapper for messages bundle.
 *
 */
public class Messages {
    private static final MessagesBundle BUNDLE = new MessagesBundle("com.ibm.appscan.assessment.messages", Messages.class.getClassLoader()); //$NON-NLS-1$
	
	public static String getMessage(String key, Object... arguments) {
		return BUNDLE.getMessage(key, arguments);
	}
	
	/**
	 * Wraps the long as the single argument; a call passing one long picks this overload over the
	 * varargs one.
	 */
	public static String getMessage(String key, long i){
		return BUNDLE.getMessage(key, new Object[]{i});
	}
}

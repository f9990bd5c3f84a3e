package com.ibm.appscan.discovery.nodejs;

import com.ibm.appscan.common.MessagesBundle;

/**
 * Static access to the message bundle, loaded with this class's own class loader.
 */
public class Messages {

	private static final MessagesBundle BUNDLE = 
		new MessagesBundle("com.ibm.appscan.discovery.nodejs.messages", Messages.class.getClassLoader()); //$NON-NLS-1$
	
	/**
	 * @param key the key into resource bundle
	 * @param params any parameters
	 * @return the value of the key in the resource bundle
	 */
	public static String getMessage(String key, Object... params) {
		return BUNDLE.getMessage(key, params);
	}

}

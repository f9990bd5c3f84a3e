package com.ibm.appscan.vdb;

import com.ibm.appscan.common.MessagesBundle;

/**
 * Provides access to the text of the vdb messages. These messages are stored in com/ibm/appscan/vdb/messages.properties.
 */
public class Messages {
    
    /**
     * The bundle is loaded through this class's own class loader, so the properties file must be
     * reachable from it.
     */
    private final static MessagesBundle BUNDLE = new MessagesBundle("com.ibm.appscan.vdb.messages", Messages.class.getClassLoader());
	
	/**
	 * Read a message from the resource bundle and format it with the given arguments
	 */
	public static String getMessage(String key, Object ... args) {
		return BUNDLE.getMessage(key, args);
	}

}

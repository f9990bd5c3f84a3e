package com.ibm.appscan.discovery.intellij;

import com.ibm.appscan.common.MessagesBundle;

/**
 * IntelliJ externalized strings management.
 * 
 *
 */
public class Messages {
    /**
     * The bundle is loaded with this class's loader, so the messages resource must be reachable
     * from the same classpath.
     */
    private static final MessagesBundle BUNDLE = 
    		new MessagesBundle("com.ibm.appscan.discovery.intellij.messages", Messages.class.getClassLoader()); //$NON-NLS-1$

    /**
     * Returns the message corresponding to the specified key.
     * @param key the message key
     * @param args the arguments, if any
     * @return The message corresponding to the specified key.
     */
    public static String getMessage(String key, Object... args) {
    	return BUNDLE.getMessage(key, args);
    }
}

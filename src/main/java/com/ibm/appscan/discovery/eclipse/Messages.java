package com.ibm.appscan.discovery.eclipse;

import com.ibm.appscan.common.MessagesBundle;

/**
 * Provides access to the localized messages of this package.
 */
public class Messages {
    private static final MessagesBundle BUNDLE = new MessagesBundle("com.ibm.appscan.discovery.eclipse.messages", Messages.class.getClassLoader()); //$NON-NLS-1$
    
    /**
     * Looks up key in this package's message bundle and formats it with args, if any.
     */
    public static String getMessage(String key, Object... args) {
        return BUNDLE.getMessage(key, args);
    }
}

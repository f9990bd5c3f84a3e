package com.ibm.appscan.reporting;

import com.ibm.appscan.common.MessagesBundle;

/**
 * This class is a facade for access to the report generation Messages file.
 * <br>It holds an instance of {@link MessagesBundle} with the messages resource.
 */
public class Messages {
    /**
     * Built once without a locale, unlike ReportConfig.getMessages, which passes the report
     * locale; both read the same resource base name, so keep them in step.
     */
    private static final MessagesBundle BUNDLE = new MessagesBundle(
            "com.ibm.appscan.reporting.messages", Messages.class.getClassLoader()); //$NON-NLS-1$
    
    /** 
     * Receives a key and a variable number of parameters, and returns the message.
     * @param key the message key
     * @param args a variable number of parameters (strings) to format the message
     * @return the message
     */
    public static String getMessage(String key, Object... args) {
        return BUNDLE.getMessage(key, args);
    }
}

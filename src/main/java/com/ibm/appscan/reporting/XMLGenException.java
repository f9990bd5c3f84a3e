package com.ibm.appscan.reporting;

/**
 * Exception thrown by {@link FinalXMLGenerator} if building final XML failed.
 * @see FinalXMLGenerator#generate()
 */
public class XMLGenException extends Exception {
    private static final long serialVersionUID = 1L;
    
    /**
     * @param t the underlying generation exception
     */
    public XMLGenException(Throwable t) {
        // Wraps the cause; getMessage then returns the cause's toString.
        super(t);
    }
}

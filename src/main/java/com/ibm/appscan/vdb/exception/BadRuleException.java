package com.ibm.appscan.vdb.exception;

/**
 * Exception class for Rule administration
 */
public class BadRuleException extends VDBException {

    private static final long serialVersionUID = -3463274551642524359L;
    
    /**
     * Constructor for creating vdbexception based on another exception
     * @param cause
     */
    public BadRuleException(Throwable cause) {
        // The cause is kept and no error detail is added, so the text comes from the cause alone.
        super(cause);
    }
    
    public BadRuleException(String error) {
        // Binds to the base varargs constructor with no params.
        super(error);
    }
    
    /**
     * Constructor that creates an Exception from a formattable error message
     * @param error
     * @param params
     */
    public BadRuleException(String error, Object... params) {
        super(error, params);
    }

    @Override
    protected boolean fullInfo() {
        return false;
    }   
}

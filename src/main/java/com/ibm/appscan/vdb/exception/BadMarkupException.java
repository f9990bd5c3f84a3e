package com.ibm.appscan.vdb.exception;

/**
 * This exception is thrown when a VdbArtifact does not meet criteria
 * for markup during creation.
 *
 */
public class BadMarkupException extends VDBException {
    private static final long serialVersionUID = 664632070162371493L;

    
    /**
     * Constructor that creates an Exception from a formattable error message
     * @param error
     * @param params
     */
    public BadMarkupException(String error, Object... params) {
        // The base constructor formats error with params through VdbProvider.getString.
        super(error, params);
    }
    
    public BadMarkupException(Exception e) {
        super(e);
    }
    
    /**
     * Reports true, where VDBException and BadRuleException report false.
     */
    @Override
    protected boolean fullInfo() {
        return true;
    }
    
}

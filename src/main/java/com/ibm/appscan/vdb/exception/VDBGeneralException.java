package com.ibm.appscan.vdb.exception;

/**
 * Exception type to use when other exceptions do not apply.
 * This could mean there was an unknown error
 *
 */
public class VDBGeneralException extends VDBException {
    private static final long serialVersionUID = 800241055579352658L;
    
    /**
     * Constructor for creating vdbexception based on another exception
     * @param cause
     */
    public VDBGeneralException(Throwable cause) {
        // Wraps another throwable as the cause and adds no detail line.
        super(cause);
    }
    
    public VDBGeneralException(String error, Object... params) {
        super(error, params);
    }
    
    public VDBGeneralException(Throwable cause, String error, Object... params) {
        // The cause supplies the printed stack, and the formatted message becomes a detail line.
        super(cause, error, params);
    }

  
}

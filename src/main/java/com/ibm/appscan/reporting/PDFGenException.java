package com.ibm.appscan.reporting;

/**
 * Exception thrown by {@link PDFGenerator} if PDF generation failed.
 * @see PDFGenerator#generate(IProgress)
 */
public class PDFGenException extends Exception {
    /**
     * Fixed so serialized instances stay readable while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * @param t the underlying generation exception
     */
    public PDFGenException(Throwable t) {
        super(t);
    }
    
    /**
     * @param msg the error message
     */
    public PDFGenException(String msg) {
        super(msg);
    }   
}

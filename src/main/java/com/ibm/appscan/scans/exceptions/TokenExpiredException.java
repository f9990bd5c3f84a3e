/*
 * A checked exception that carries only a message, which the mapper in this package answers with
 * an empty 403.
 */
package com.ibm.appscan.scans.exceptions;

public class TokenExpiredException extends Exception {
    private static final long serialVersionUID = 5746762366020589673L;
    
    public TokenExpiredException(String message) {
        super(message);
    }
}

package com.ibm.appscan.internal.reporting.util;

/**
 * Formatter for C++ site variables.
 */
public class CPPFormatter {

    /* Variables are of format <Empty_SOMETHING>. */
    private static final String EMPTY_PATTERN = "<Empty_[^>]+>\\.";
    private static final String EMPTY = "";
    
    /**
     * Format a variable in C++.
     */
    static String format(String line) {
        // The trailing dot is removed too, so "<Empty_A>.name" becomes "name".
        return line.replaceAll(EMPTY_PATTERN, EMPTY);
    }
}

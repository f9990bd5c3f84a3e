// Stand-in for the security-scanner annotation SuppressSecurityTrace of the maker's internal
// annotation library (not served): a plain marker annotation.
package com.ibm.security.annotation;

/**
 * Marks a method, field or variable whose data flow a security trace should not report.
 */
public @interface SuppressSecurityTrace {
}

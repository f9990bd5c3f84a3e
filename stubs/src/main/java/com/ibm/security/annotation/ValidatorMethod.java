// Stand-in for the security-scanner annotation ValidatorMethod of the maker's internal
// annotation library (not served): a plain marker annotation.
package com.ibm.security.annotation;

/**
 * Marks a method that validates the data passed to it.
 */
public @interface ValidatorMethod {
}

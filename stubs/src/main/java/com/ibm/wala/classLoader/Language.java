// Stand-in for com.ibm.wala.classLoader.Language of the WALA analysis library (not served here):
// the source language of a class loader; the handlers only pass it on.
package com.ibm.wala.classLoader;

/**
 * A source language.
 */
public interface Language {
}

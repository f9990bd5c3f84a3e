// Stand-in for com.ibm.wala.ipa.callgraph.AnalysisCache of the WALA analysis library (not served
// here): the cache that the engine keeps built IRs in; the handlers only create and pass it.
package com.ibm.wala.ipa.callgraph;

/**
 * A cache of analysis results.
 */
public class AnalysisCache {
}

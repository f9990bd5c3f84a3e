// Stand-in for com.ibm.appscan.frameworks.highlevelapi.synthmethod.Param of the framework-modelling
// engine (not to be had): a value passed in a synthetic method.
package com.ibm.appscan.frameworks.highlevelapi.synthmethod;

/**
 * A value of a synthetic method: a local, a taint, a formal or a global.
 */
public interface Param {
}

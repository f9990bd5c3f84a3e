// Stand-in for com.ibm.appscan.frameworks.highlevelapi.synthmethod.EnclosingFormal of the
// framework-modelling engine (not to be had): the synthetic method's own parameters.
package com.ibm.appscan.frameworks.highlevelapi.synthmethod;

/**
 * A formal parameter of the enclosing synthetic method (for an entry point: request, response).
 */
public enum EnclosingFormal implements Param {
	/** The first parameter. */
	FIRST,
	/** The second parameter. */
	SECOND
}

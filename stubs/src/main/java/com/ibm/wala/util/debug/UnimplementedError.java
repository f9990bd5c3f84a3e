// Stand-in for com.ibm.wala.util.debug.UnimplementedError of the WALA analysis library (not served
// here): thrown where an analysis feature is not available.
package com.ibm.wala.util.debug;

/**
 * An analysis feature that is not implemented.
 */
public class UnimplementedError extends Error {
	/**
	 * Only the no-argument constructor exists here, while WALA's class also takes a message.
	 */
	private static final long serialVersionUID = 1L;
}

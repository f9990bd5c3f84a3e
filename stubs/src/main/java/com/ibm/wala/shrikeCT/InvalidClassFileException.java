// Stand-in for com.ibm.wala.shrikeCT.InvalidClassFileException of the WALA analysis library (not
// served here): a class file that cannot be read.
package com.ibm.wala.shrikeCT;

/**
 * A malformed class file.
 */
public class InvalidClassFileException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * @param offset where in the file the fault is
	 * @param message what is wrong
	 */
	public InvalidClassFileException(int offset, String message) {
		// The offset is only folded into the message here; WALA's exception also keeps it for
		// getOffset.
		super(message + " at offset " + offset);
	}
}

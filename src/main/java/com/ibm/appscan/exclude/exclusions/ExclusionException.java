package com.ibm.appscan.exclude.exclusions;

/**
 * Checked wrapper for XML, I/O and VDB failures while exclusions load or write.
 */
public class ExclusionException extends Exception {

	private static final long serialVersionUID = -2745377627234666178L;

	public ExclusionException(Throwable t) {
		super(t);
	}
}

/*
 * Contract for showing scan results; display reports whether it succeeded.
 */
package com.ibm.appscan.eclipse.plugin.results;

public interface IResultsViewer {

	boolean display();
}

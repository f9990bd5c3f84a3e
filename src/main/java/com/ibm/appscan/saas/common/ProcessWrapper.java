/*
 * Wraps a job's process so callers can reach it and destroy it through one handle.
 */
package com.ibm.appscan.saas.common;

public interface ProcessWrapper {

	Process getProcess();

	void destroy();

}

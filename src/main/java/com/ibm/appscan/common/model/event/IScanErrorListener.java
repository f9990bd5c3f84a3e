package com.ibm.appscan.common.model.event;

/**
 * Hears when a target of a scan gets its first error or loses its last one.
 */
public interface IScanErrorListener
{
	/**
	 * @param event names the target that got its first error.
	 */
	void errorOccurred(ScanErrorEvent event);

	/**
	 * @param event names the target that lost its last error.
	 */
	void errorsCleared(ScanErrorEvent event);
}

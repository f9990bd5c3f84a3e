package com.ibm.appscan.scans.client.event;

/**
 * Listener for scan-related events.
 * 
 */
public interface IScanManagerEventListener
{
	/**
	 * These events will be fired during various scan life-cycle stages.
	 */
	
	/**
	 * This event will be called when a new scan is detected.
	 * 
	 */
	public void scanAdded(ScanManagerEvent event);
	
	/**
	 * This event will be called when a scan is updated.
	 * 
	 */
	public void scanUpdated(ScanManagerEvent event);
	
	/**
	 * This event will be called when a scan is completed.
	 * 
	 */
	public void scanCompleted(ScanManagerEvent event);
	
	/**
	 * This event will be called when a scan is no longer being monitored.
	 * 
	 */
	public void scanRemoved(ScanManagerEvent event);
}

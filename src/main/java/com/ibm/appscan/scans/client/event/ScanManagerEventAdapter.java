package com.ibm.appscan.scans.client.event;

/**
 * Default implementation of the IScanManagerEventListener interface with empty methods. An event
 *  listener can extend this class and only override the events of interest.
 * 
 */
public class ScanManagerEventAdapter implements IScanManagerEventListener
{

	/**
	 * All four handlers do nothing, so subclasses overriding any of them need not call the super
	 * method.
	 */
	@Override
	public void scanAdded(ScanManagerEvent event){
	}
	
	@Override
	public void scanUpdated(ScanManagerEvent event){
	}
	
	@Override
	public void scanCompleted(ScanManagerEvent event){
	}
	
	@Override
	public void scanRemoved(ScanManagerEvent event){
	}

}

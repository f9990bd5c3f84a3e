package com.ibm.appscan.scans.client.event;

import com.ibm.appscan.scans.client.ScanInstance;

import java.util.Collection;

public class ScanManagerEvent
{
	private Collection<ScanInstance>	m_scans;
	
	/**
	 * Creates an event for the given scans.
	 * 
	 * @param scans	The scan instances that this event applies to.
	 */
	public ScanManagerEvent (Collection<ScanInstance> scans){
		// Stores the caller's collection itself, not a copy, so later changes to it, or a null,
		// reach getAffectedScans unchanged.
		m_scans = scans;
	}
	/**
	 * Retrieve the collection of Scans represented by this event.
	 * 
	 * @return The collection of Scans represented by this event.
	 */
	public Collection<ScanInstance> getAffectedScans()
	{
		return m_scans;
	}
}

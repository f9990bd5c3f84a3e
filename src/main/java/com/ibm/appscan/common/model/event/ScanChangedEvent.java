/*
 * Carries only the changed target to listeners. The scan passed in is dropped, so a listener
 * cannot learn from the event which scan changed.
 */
package com.ibm.appscan.common.model.event;

import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.model.IScanTarget;

/**
 * A change of a scan, or of one of its targets.
 */
public class ScanChangedEvent
{
	private IScanTarget m_target;

	/**
	 * @param scan the scan that changed; not kept.
	 * @param target the target that changed, or null when the scan itself changed.
	 */
	public ScanChangedEvent(IScan scan, IScanTarget target)
	{
		m_target = target;
	}

	/**
	 * @return the target that changed, or null when the scan itself changed.
	 */
	public IScanTarget getScanTarget()
	{
		return m_target;
	}
}

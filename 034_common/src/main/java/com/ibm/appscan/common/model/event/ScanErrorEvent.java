package com.ibm.appscan.common.model.event;

import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.model.IScanTarget;

/**
 * A target of a scan got its first error, or lost its last one.
 */
public class ScanErrorEvent
{
	private IScan m_scan;
	private IScanTarget m_target;

	/**
	 * @param scan the scan of the target.
	 * @param target the target whose errors changed.
	 */
	public ScanErrorEvent(IScan scan, IScanTarget target)
	{
		m_scan = scan;
		m_target = target;
	}

	/**
	 * @return the scan of the target.
	 */
	public IScan getScan()
	{
		return m_scan;
	}

	/**
	 * @return the target whose errors changed.
	 */
	public IScanTarget getScanTarget()
	{
		return m_target;
	}
}

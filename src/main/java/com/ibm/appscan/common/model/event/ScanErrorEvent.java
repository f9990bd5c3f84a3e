package com.ibm.appscan.common.model.event;

import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.model.IScanTarget;

/**
 * A target of a scan got its first error, or lost its last one.
 */
public class ScanErrorEvent
{
	/**
	 * @param scan the scan of the target; not kept.
	 * @param target the target whose errors changed; not kept.
	 */
	public ScanErrorEvent(IScan scan, IScanTarget target)
	{
	}
}

package com.ibm.appscan.common.model;

/**
 * Receives the scan targets that are found by {@link IScanTarget#findScanTargets}.
 */
public interface IScanTargetCollector
{
	/**
	 * Receives a found target.
	 * 
	 * @param target the found target.
	 */
	void add(IScanTarget target);
}

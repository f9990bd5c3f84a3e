package com.ibm.appscan.common.model;

/**
 * An interface called by strategies during {@link ScanTargetStrategy#findScanTargets} to add a "child"
 * scan target.
 * 
 * The proper way to add a scan target is to do the following: 
 * 
 * <code>
 * IScanTargetProxy proxy = ...
 * proxy.newScanTarget(strategy);
 * {@link MutableScanTargetBase#setPath(String)} ... 
 * </code>
 * 
 * @see MutableScanTargetBase
 */
public interface IScanTargetProxy extends IScanTargetMinProxy
{

	/**
	 * Adds a new scan target with the supplied strategy to the scan.
	 * @param strategy the strategy of the new target
	 * @return true if the new target was created, false otherwise
	 */
	boolean newScanTarget(ScanTargetStrategy strategy);

	/**
	 * Adds a new scan target with the supplied strategy and custom scan target information to the scan.
	 * @param strategy the strategy of the new target
	 * @param customTargetInfo the custom scan target information
	 * @return true if the new target was created, false otherwise
	 */
	boolean newScanTarget(ScanTargetStrategy strategy, CustomTargetInfo customTargetInfo);

	/**
	 * Adds a new scan target with the supplied strategy to the scan, without checking its path
	 * against the include and exclude patterns.
	 * @param strategy the strategy of the new target
	 * @return true if the new target was created, false otherwise
	 */
	boolean newScanTargetSkipScanTargetExclusionCheck(ScanTargetStrategy strategy);

}

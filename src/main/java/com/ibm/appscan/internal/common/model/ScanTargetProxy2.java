/*
 * Adds each target that a non-container strategy creates as a child of its own target and, when a
 * collector was given, passes the new target on to it.
 */
package com.ibm.appscan.internal.common.model;

import com.ibm.appscan.common.model.IScanTargetCollector;
import com.ibm.appscan.common.model.ScanTargetStrategy;

/**
 * The proxy of a target whose strategy is not a container: the targets it creates become children
 * of the target, and are also passed to the collector, if any, for further discovery.
 */
class ScanTargetProxy2 extends ScanTargetProxy {

	ScanTargetProxy2(ScanTarget target, IScanTargetCollector collector) {
		super(target, collector);
	}

	ScanTargetProxy2(ScanTarget target) {
		this(target, null);
	}

	/**
	 * Returns null when the path is already a target of the scan or a child of this target.
	 */
	@Override
	protected ScanTarget createScanTarget(ScanTargetStrategy strategy) {
		// The false argument is passed on to newChildScanTarget. When that method returns null for
		// a duplicate, the collector is not called and null is returned.
		ScanTarget child = m_target.newChildScanTarget(strategy, false);
		
		if (child != null && m_collector != null)
			m_collector.add(child);
		
		return child;
	}
}

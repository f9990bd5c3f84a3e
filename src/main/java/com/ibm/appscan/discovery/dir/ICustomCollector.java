package com.ibm.appscan.discovery.dir;

import com.ibm.appscan.common.model.IScanTargetProxy;
import com.ibm.appscan.common.model.ScanTargetStrategy;

/**
 * A collector whose files make a scan target of their own (Python, COBOL, crypto, ...) instead of
 * files of the crawled target.
 */
public interface ICustomCollector extends ICollector {

	/**
	 * Creates the target of the collected files, if there are any.
	 * 
	 * @param proxy the proxy of the crawled target, through which the target is added.
	 * @param parentStrategy the strategy of the crawled target.
	 * @return whether a target was created.
	 */
	boolean createScanTarget(IScanTargetProxy proxy, ScanTargetStrategy parentStrategy);

	/**
	 * @return the type of this collector.
	 */
	String getType();
}

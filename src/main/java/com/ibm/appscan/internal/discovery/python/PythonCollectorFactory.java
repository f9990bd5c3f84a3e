package com.ibm.appscan.internal.discovery.python;

import com.ibm.appscan.common.model.IScanTargetProxy;
import com.ibm.appscan.discovery.dir.ICollector;
import com.ibm.appscan.discovery.dir.ICollectorFactory;
import com.ibm.appscan.discovery.python.IPythonConstants;

import java.io.File;

public class PythonCollectorFactory implements ICollectorFactory, IPythonConstants {
	
	/**
	 * Returns the category of this collector.
	 *
	 * @return the category of this collector
	 */
	public String getCategory() {
		// The same constant is returned by PythonStrategy.getCategories.
		return CATEGORY_PYTHON;
	}

	/**
	 * Returns the label of the collector's category
	 *
	 * @return the label of the collector's category
	 */
	public String getCategoryLabel() {
		// The category key is returned as the label as well.
		return CATEGORY_PYTHON;
	}

	/**
	 * Returns if this factory's collector will be added to the default list of
	 * collectors (true) or not (false).
	 *
	 * @return if this factory's collector will be added to the default list of
	 *         collectors
	 */
	public boolean includeInDefault() {
		return true;
	}

	/**
	 * Creates an instance of this factory's collector.
	 *
	 * @param crawlRoot
	 *            the File root of the local directory crawl.
	 * @param scanTargetProxy
	 *            the <code>IScanTargetProxy</code>; not used by this collector.
	 * @return a new instance of the collector
	 */
	public ICollector createCollector(File crawlRoot, IScanTargetProxy scanTargetProxy) {
		// The proxy is ignored here; the collector gets one later through createScanTarget. Each
		// call returns a new collector with its own empty file set.
		return new PythonCollector(crawlRoot);
	}
}

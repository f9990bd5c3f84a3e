package com.ibm.appscan.discovery.dir;

import com.ibm.appscan.common.model.IScanTargetProxy;

import java.io.File;

/**
 * Creates the collectors of one category. Factories are found with java.util.ServiceLoader and need
 * a public no-argument constructor; a strategy picks its collectors by category.
 */
public interface ICollectorFactory {

	/**
	 * @return the category of this factory's collectors, e.g. "category.python".
	 */
	String getCategory();

	/**
	 * @return the label of the category.
	 */
	String getCategoryLabel();

	/**
	 * @return whether this factory's collectors crawl the directories that no factory recognizes.
	 */
	boolean includeInDefault();

	/**
	 * @param crawlRoot the root of the crawl.
	 * @param proxy the proxy of the crawled target.
	 * @return a new collector.
	 */
	ICollector createCollector(File crawlRoot, IScanTargetProxy proxy);
}

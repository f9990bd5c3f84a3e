/*
 * Collects files like BaseCollector but turns them into a separate target instead of giving them
 * to the crawled one. After the crawl, the crawling strategy calls createScanTarget. That asks the
 * subclass for a strategy built from the parent's strategy and hands it to the proxy.
 */
package com.ibm.appscan.discovery.dir;

import com.ibm.appscan.common.model.IScanTargetProxy;
import com.ibm.appscan.common.model.ScanTargetStrategy;
import com.ibm.appscan.common.model.StringPattern;

import java.io.File;
import java.util.Set;

/**
 * A collector of the extension group kind whose files, if any, make a target of their own.
 */
public abstract class BaseCustomCollector extends BaseCollector implements ICustomCollector {

	private File m_crawlRoot;

	/**
	 * @param crawlRoot the root of the crawl, which becomes the root of the created target.
	 * @param includes the user's include patterns.
	 * @param excludes the user's exclude patterns.
	 */
	protected BaseCustomCollector(File crawlRoot, Set<StringPattern> includes, Set<StringPattern> excludes) {
		super(includes, excludes);
		m_crawlRoot = crawlRoot;
	}

	/**
	 * @return the root of the crawl.
	 */
	protected File getCrawlRoot() {
		return m_crawlRoot;
	}

	/**
	 * @param parentStrategy the strategy of the crawled target.
	 * @return the strategy of the target of the collected files.
	 */
	protected abstract ScanTargetStrategy getScanTargetStrategy(ScanTargetStrategy parentStrategy);

	/**
	 * Adds the target of the collected files through the proxy; nothing when no file was kept.
	 */
	@Override
	public boolean createScanTarget(IScanTargetProxy proxy, ScanTargetStrategy parentStrategy) {
		// An empty collection makes no target, and getScanTargetStrategy is then not called;
		// otherwise the result is whatever the proxy returns.
		if (getScanFiles().isEmpty())
			return false;
		return proxy.newScanTarget(getScanTargetStrategy(parentStrategy));
	}
}

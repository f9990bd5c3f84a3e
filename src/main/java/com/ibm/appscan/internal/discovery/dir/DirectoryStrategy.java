/*
 * Discovers targets in a plain directory by crawling it with the default collectors.
 * findScanTargets marks the proxy with IS_DIR_STRATEGY, finds the crawl root, creates the
 * collectors, and crawls. Each custom collector then makes its own target, while each other
 * collector only counts when it gathered files. m_hasScanFiles records either outcome for
 * hasScanFiles. findScanFiles sets the same mark before handing off to CrawlingStrategy.
 */
package com.ibm.appscan.internal.discovery.dir;

import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.common.model.IScanTargetContainerStrategy;
import com.ibm.appscan.common.model.IScanTargetMinProxy;
import com.ibm.appscan.common.model.IScanTargetProxy;
import com.ibm.appscan.discovery.DiscoveryCore;
import com.ibm.appscan.discovery.IStrategyFactoryRegistry;
import com.ibm.appscan.discovery.Messages;
import com.ibm.appscan.discovery.dir.CrawlingStrategy;
import com.ibm.appscan.discovery.dir.ICollector;
import com.ibm.appscan.discovery.dir.ICustomCollector;

import java.io.File;
import java.util.List;
import java.util.Set;

/**
 * The strategy of a directory that no factory recognizes. Discovery crawls it with the default
 * collectors: what a factory recognizes in it (an archive, a project) becomes a target, each custom
 * collector (Python, COBOL, crypto, ...) makes a target of the files it found, and the directory
 * needs a target of its own only if none was made. The proxy property "isDirStrategy" tells the
 * collectors that they crawl a plain directory.
 */
public class DirectoryStrategy extends CrawlingStrategy implements IScanTargetContainerStrategy {

	/**
	 * The proxy property set to Boolean.TRUE while a directory is crawled.
	 */
	public static final String IS_DIR_STRATEGY = "isDirStrategy"; //$NON-NLS-1$

	/**
	 * Set to true by findScanTargets and never set back to false anywhere in this class.
	 */
	private boolean m_hasScanFiles = false;

	/**
	 * Default constructor for reflection; init must follow.
	 */
	public DirectoryStrategy() {
	}

	/**
	 * @param directory the directory.
	 * @param registry the registry that recognizes the targets in it.
	 */
	public DirectoryStrategy(File directory, IStrategyFactoryRegistry registry) {
		// Has the same effect as the reflective path: default construction followed by init.
		init(directory, registry);
	}

	@Override
	public String getType() {
		return Messages.getMessage("directory"); //$NON-NLS-1$
	}

	/**
	 * Includes and excludes are applied by the collectors to the files, not to the targets made.
	 */
	@Override
	public boolean handlesIncludesExcludes() {
		return true;
	}

	/**
	 * Every kind of target is recognized in a directory, not only build outputs.
	 */
	@Override
	protected DiscoveryCore getNestingRegistry() {
		IStrategyFactoryRegistry registry = getRegistry();
		// Uses the nested registry of a DiscoveryCore. Any other registry is replaced by a new
		// DiscoveryCore(false, false).
		return registry instanceof DiscoveryCore ? ((DiscoveryCore) registry).getNestedRegistry() : new DiscoveryCore(false, false);
	}

	@Override
	public void findScanTargets(IScanTargetProxy proxy, IProgress progress) {
		// Set before the collectors are created, so they can see it while they crawl.
		proxy.getProperties().put(IS_DIR_STRATEGY, Boolean.TRUE);
		File root = getCrawlRoot(proxy);
		// A missing root, or one that is not a directory, leaves the directory with no targets and
		// leaves m_hasScanFiles unchanged.
		if (root == null || !root.isDirectory())
			return;
		List<ICollector> collectors = DiscoveryCore.createCollectors(null, root, proxy);
		crawl(root, proxy, collectors, true, progress);
		for (ICollector collector : collectors) {
			// Using |= keeps an earlier true. For example, a custom collector that reports false
			// plus a plain collector holding 3 files still gives true.
			if (collector instanceof ICustomCollector)
				m_hasScanFiles |= ((ICustomCollector) collector).createScanTarget(proxy, this);
			else if (!collector.getScanFiles().isEmpty())
				m_hasScanFiles = true;
		}
	}

	@Override
	protected Set<IScanFile> findScanFiles(IScanTargetMinProxy proxy, IProgress progress) {
		// Marks the proxy the same way as findScanTargets, so collectors behave alike for file
		// discovery.
		proxy.getProperties().put(IS_DIR_STRATEGY, Boolean.TRUE);
		return super.findScanFiles(proxy, progress);
	}

	/**
	 * @return whether the last discovery found files for this directory itself (through collectors
	 *         that make no target of their own), or a custom collector took files into a target
	 *         without making one through the proxy (the scan's open-source target).
	 */
	public boolean hasScanFiles() {
		return m_hasScanFiles;
	}
}

/*
 * Discovers a target's files by walking its crawl root depth-first in name order and offering each
 * file, unless handle takes it, to every collector that getCategories selects. When the proxy can
 * add targets, files and directories that an outputs-only registry recognizes become nested
 * targets instead of being collected. Custom collectors still see such files and make targets of
 * their own after the walk. findScanFiles then gathers the ordinary collectors' files, marks
 * third-party files excluded and runs the validation and namespace hooks. The default
 * validateScanTarget reads the per-collector results in m_collected, so validation must follow the
 * crawl.
 */
package com.ibm.appscan.discovery.dir;

import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.model.IBuildInfo;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.common.model.IScanTargetMinProxy;
import com.ibm.appscan.common.model.IScanTargetProxy;
import com.ibm.appscan.common.model.ScanTargetStrategy;
import com.ibm.appscan.common.utils.SystemUtil;
import com.ibm.appscan.discovery.DiscoveryCore;
import com.ibm.appscan.discovery.Strategy;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A strategy that finds its scan files by crawling a directory (its root, or where it staged its
 * root) and passing each file to the collectors of its categories. Archives and other build outputs
 * met in the crawl become nested targets, through the registry.
 */
public abstract class CrawlingStrategy extends Strategy {

	/**
	 * Filled only by findScanFiles, with each non-custom BaseCollector and its live file set, and
	 * cleared at the start of each call so validation never sees the collectors of an earlier
	 * crawl.
	 */
	private Map<BaseCollector, Set<IScanFile>> m_collected = new LinkedHashMap<BaseCollector, Set<IScanFile>>();

	/**
	 * Creates a strategy that still needs init.
	 */
	public CrawlingStrategy() {
	}

	/**
	 * @param proxy the proxy of the target.
	 * @return the file or directory of the target: the one given to init, else the target's path.
	 */
	protected File getRoot(IScanTargetMinProxy proxy) {
		// The root from init wins; the proxy's path is used only when init was given no root.
		return getRoot() != null ? getRoot() : new File(proxy.getPath());
	}

	/**
	 * @param proxy the proxy of the target.
	 * @return the directory to crawl; the root by default.
	 */
	protected File getCrawlRoot(IScanTargetMinProxy proxy) {
		return getRoot(proxy);
	}

	/**
	 * A named directory inside the target's staging directory, e.g. for unpacking an archive.
	 * 
	 * @param create whether to create it (and the staging directory).
	 * @param name the name of the directory.
	 * @return the directory, or null if the staging directory was not created.
	 */
	protected File getStagingDirectory(boolean create, String name) {
		File staging = getStagingDirectory(create);
		// With no staging directory the result is null, not a path relative to the working
		// directory; when create is false the returned directory may not exist.
		if (staging == null)
			return null;
		File dir = new File(staging, name);
		if (create)
			dir.mkdirs();
		return dir;
	}

	/**
	 * @param buildInfo the build info of the target.
	 * @return the categories of the collectors to crawl with; null for the default collectors.
	 */
	protected String[] getCategories(IBuildInfo buildInfo) {
		return null;
	}

	/**
	 * Lets the strategy deal with a crawled file itself.
	 * 
	 * @param file the file.
	 * @param relativePath its path relative to the crawl root, with '/' separators.
	 * @param proxy the proxy of the target.
	 * @return true if the file is dealt with and goes to no collector.
	 */
	protected boolean handle(File file, String relativePath, IScanTargetMinProxy proxy) {
		return false;
	}

	/**
	 * @param directory a directory met in the crawl.
	 * @return whether to crawl it.
	 */
	protected boolean shouldVisit(File directory) {
		return true;
	}

	/**
	 * Adds a target found in the crawl.
	 * 
	 * @param proxy the proxy of this target.
	 * @param strategy the strategy of the found target.
	 */
	protected void createScanTarget(IScanTargetProxy proxy, ScanTargetStrategy strategy) {
		proxy.newScanTarget(strategy);
	}

	/**
	 * Adds the validation issues of the target's files: by default each collector validates the
	 * files it found.
	 * 
	 * @param proxy the proxy of the target.
	 * @param progress the progress to report on.
	 * @param files the files found.
	 */
	protected void validateScanTarget(IScanTargetMinProxy proxy, IProgress progress, Set<IScanFile> files) {
		for (Map.Entry<BaseCollector, Set<IScanFile>> collected : m_collected.entrySet())
			collected.getKey().validateScanFiles(proxy, progress, collected.getValue());
	}

	/**
	 * Adds the namespaces (packages) of the target's files; none by default.
	 * 
	 * @param proxy the proxy of the target.
	 * @param files the files found.
	 */
	protected void getNameSpaces(IScanTargetMinProxy proxy, Set<IScanFile> files) {
	}

	/**
	 * @param file a found file.
	 * @param proxy the proxy of the target.
	 * @return whether the file is third-party code, left out unless third-party code is wanted.
	 */
	protected boolean isThirdPartyExclusion(IScanFile file, IScanTargetMinProxy proxy) {
		return false;
	}

	/**
	 * @return the registry that recognizes the targets met in the crawl: build outputs only, without
	 *         the alternative strategies.
	 */
	protected DiscoveryCore getNestingRegistry() {
		return new DiscoveryCore(true, false);
	}

	/**
	 * This strategy has no child targets of its own; nested ones are met in the crawl.
	 */
	@Override
	public void findScanTargets(IScanTargetProxy proxy, IProgress progress) {
	}

	/**
	 * Crawls the crawl root with the collectors of the categories. Custom collectors add targets of
	 * their own; the files of the others are this target's. Third-party files are marked excluded
	 * unless third-party code is wanted; then the target is validated.
	 */
	@Override
	protected Set<IScanFile> findScanFiles(IScanTargetMinProxy proxy, IProgress progress) {
		Set<IScanFile> files = new LinkedHashSet<IScanFile>();
		File crawlRoot = getCrawlRoot(proxy);
		// A missing crawl root gives an empty set without running validation or getNameSpaces.
		if (crawlRoot == null || !crawlRoot.exists())
			return files;
		
		// Only a full IScanTargetProxy can add targets. With a minimal proxy nothing is nested,
		// and custom collectors fall through to the ordinary path below, so their files become
		// this target's.
		IScanTargetProxy targetProxy = proxy instanceof IScanTargetProxy ? (IScanTargetProxy) proxy : null;
		List<ICollector> collectors = DiscoveryCore.createCollectors(getCategories(proxy.getBuildInfo()), crawlRoot, targetProxy);
		m_collected.clear();
		crawl(crawlRoot, proxy, collectors, targetProxy != null, progress);
		
		for (ICollector collector : collectors) {
			// A custom collector's files are neither returned nor recorded for validation here.
			if (collector instanceof ICustomCollector && targetProxy != null) {
				((ICustomCollector) collector).createScanTarget(targetProxy, this);
				continue;
			}
			Set<IScanFile> collected = collector.getScanFiles();
			if (collector instanceof BaseCollector)
				m_collected.put((BaseCollector) collector, collected);
			files.addAll(collected);
		}
		
		// Files already excluded stay as they are; this loop only adds exclusions and never
		// removes one.
		if (!SystemUtil.isThirdParty()) {
			for (IScanFile file : files)
				if (!file.isExcluded() && isThirdPartyExclusion(file, proxy))
					file.setExcluded(true);
		}
		validateScanTarget(proxy, progress, files);
		getNameSpaces(proxy, files);
		return files;
	}

	/**
	 * Walks a directory (or takes a single file) in name order. Directories that shouldVisit refuses
	 * and symbolic links to directories are skipped; a file goes to handle, then, if nesting, to the
	 * registry (a recognized file or directory becomes a nested target and is not crawled), then to
	 * every collector; a recognized file still goes to the custom collectors, which make targets of
	 * their own (the open-source inventory lists archives that are targets too).
	 * 
	 * @param root the directory or file to crawl.
	 * @param proxy the proxy of the target.
	 * @param collectors the collectors.
	 * @param nest whether recognized files and directories become nested targets (the proxy must then
	 *            be an IScanTargetProxy).
	 * @param progress the progress to report on; a cancel stops the crawl.
	 */
	protected void crawl(File root, IScanTargetMinProxy proxy, List<ICollector> collectors, boolean nest, IProgress progress) {
		// One registry serves the whole walk; null means no nesting, and it also keeps the cast in
		// nest from being reached.
		DiscoveryCore registry = nest ? getNestingRegistry() : null;
		if (root.isFile())
			visit(root, root.getName(), proxy, collectors, registry, progress);
		else
			crawl(root, "", proxy, collectors, registry, progress); //$NON-NLS-1$
	}

	private void crawl(File directory, String relative, IScanTargetMinProxy proxy, List<ICollector> collectors, DiscoveryCore registry, IProgress progress) {
		File[] children = directory.listFiles();
		// listFiles gives null when the path is not a directory or an I/O error occurs, which
		// quietly ends this branch.
		if (children == null)
			return;
		// File ordering compares path names and its case rules depend on the platform, so the
		// visit order is stable only for one file system.
		Arrays.sort(children);
		for (File child : children) {
			// Checked before every child. Returning ends this level, and each enclosing level
			// returns at its own next check, so a cancel stops the whole walk.
			if (progress != null && progress.isCanceled())
				return;
			// Separators are always '/', e.g. "WEB-INF" and web.xml give "WEB-INF/web.xml".
			String path = relative.isEmpty() ? child.getName() : relative + '/' + child.getName();
			if (child.isDirectory()) {
				// Skipping linked directories keeps a link to an ancestor from making the walk
				// endless; linked files are still visited.
				if (!shouldVisit(child) || Files.isSymbolicLink(child.toPath()))
					continue;
				// A recognized directory becomes a nested target and is not descended into, so its
				// files belong to that target only.
				if (registry != null && nest(child, proxy, registry))
					continue;
				crawl(child, path, proxy, collectors, registry, progress);
			} else
				visit(child, path, proxy, collectors, registry, progress);
		}
	}

	private void visit(File file, String relative, IScanTargetMinProxy proxy, List<ICollector> collectors, DiscoveryCore registry, IProgress progress) {
		// A handled file reaches neither the registry nor any collector, not even a custom one.
		if (handle(file, relative, proxy))
			return;
		boolean nested = registry != null && nest(file, proxy, registry);
		for (ICollector collector : collectors)
			if (!nested || collector instanceof ICustomCollector)
				collector.process(file, relative, progress);
	}

	private boolean nest(File file, IScanTargetMinProxy proxy, DiscoveryCore registry) {
		ScanTargetStrategy strategy = registry.getSpecificStrategy(file);
		if (strategy == null)
			return false;
		// The cast holds because a registry exists only when nest was true, and findScanFiles
		// passes true only with an IScanTargetProxy; a subclass calling crawl with nest true must
		// keep that rule.
		createScanTarget((IScanTargetProxy) proxy, strategy);
		return true;
	}
}

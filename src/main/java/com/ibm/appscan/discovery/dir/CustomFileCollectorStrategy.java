/*
 * Supplies the files of a custom collector's target. Normally these are the set passed to the
 * three-argument init, possibly copied into staging first. A strategy reloaded through the
 * no-argument constructor and two-argument init has no such set, so it walks the crawl root once
 * and caches what it finds. Every findScanFiles call then filters that set through acceptScanFile
 * and the user's patterns without narrowing the cached set itself.
 */
package com.ibm.appscan.discovery.dir;

import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.model.IScanFile;
import com.ibm.appscan.common.model.IScanTargetMinProxy;
import com.ibm.appscan.common.model.ScanModelFactory;
import com.ibm.appscan.common.model.ScanTargetStrategy;
import com.ibm.appscan.common.utils.IOUtil;
import com.ibm.appscan.discovery.IStrategyFactoryRegistry;
import com.ibm.appscan.discovery.Messages;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The strategy of a target made by a custom collector: its files are the ones the collector found,
 * kept if acceptScanFile agrees and the user's patterns let them through. A strategy reloaded from a saved scan has no such files and
 * collects the accepted files under its root again.
 */
public abstract class CustomFileCollectorStrategy extends FileCollectorStrategy {

	/**
	 * Null until the three-argument init or the first findScanFiles; after successful staging it
	 * holds the copies instead of the originals.
	 */
	private Set<IScanFile> m_files;

	/**
	 * Creates a strategy that still needs init.
	 */
	public CustomFileCollectorStrategy() {
	}

	/**
	 * @param root the root of the target.
	 * @param registry the registry, or null.
	 * @param files the files the collector found.
	 */
	public void init(File root, IStrategyFactoryRegistry registry, Set<IScanFile> files) {
		super.init(root, registry);
		m_files = files;
	}

	/**
	 * @param parentStrategy the strategy of the target this one was found in, or null.
	 * @return whether the files are copied into this target's staging directory before use; false by
	 *         default.
	 */
	protected boolean stagingRequired(ScanTargetStrategy parentStrategy) {
		return false;
	}

	/**
	 * @param file a found file.
	 * @return whether the file belongs to this target; by default when acceptFile accepts it.
	 */
	protected boolean acceptScanFile(IScanFile file) {
		return acceptFile(file.getFile());
	}

	/**
	 * Copies the files into the staging directory, keeping their paths below the root, when staging
	 * is required. The copies are the analysed files, with the originals as source paths.
	 */
	@Override
	protected boolean stageScanTarget(IScanTargetMinProxy proxy, IProgress progress) {
		// With no files handed over, or no staging required, nothing is copied, and both cases
		// count as success.
		if (m_files == null || !stagingRequired(getParent()))
			return true;
		File staging = getStagingDirectory(true);
		Path root = getRoot(proxy).getAbsoluteFile().toPath();
		Set<IScanFile> staged = new LinkedHashSet<IScanFile>();
		try {
			for (IScanFile file : m_files) {
				Path path = file.getFile().getAbsoluteFile().toPath();
				File copy = new File(staging, (path.startsWith(root) ? root.relativize(path) : path.getFileName()).toString());
				copy.getParentFile().mkdirs();
				IOUtil.copy(file.getFile(), copy);
				IScanFile scanFile = ScanModelFactory.newScanFile(copy);
				scanFile.setSourcePath(file.getFile().getAbsolutePath());
				staged.add(scanFile);
			}
		} catch (IOException e) {
			// On a failed copy the error is reported and staging fails. m_files still holds the
			// originals and no staging directory is set, but copies already made stay on disk.
			proxy.getErrorManager().reportError(Messages.getMessage("err.staging"), e); //$NON-NLS-1$
			return false;
		}
		setStagingDirectory(staging);
		m_files = staged;
		return true;
	}

	/**
	 * The found files that acceptScanFile keeps and the user's include and exclude patterns let
	 * through; after a reload, the accepted files under the root.
	 */
	@Override
	protected Set<IScanFile> findScanFiles(IScanTargetMinProxy proxy, IProgress progress) {
		if (m_files == null) {
			final Set<IScanFile> found = new LinkedHashSet<IScanFile>();
			File root = getCrawlRoot(proxy);
			if (root != null && root.exists()) {
				// The walk uses one collector that takes every file and passes nest false, so
				// nothing becomes a nested target; acceptScanFile filters the files afterwards.
				crawl(root, proxy, Collections.<ICollector>singletonList(new ICollector() {
					public void process(File file, String relativePath, IProgress p) {
						found.add(ScanModelFactory.newScanFile(file));
					}

					public Set<IScanFile> getScanFiles() {
						return found;
					}
				}), false, progress);
			}
			m_files = found;
		}
		Set<IScanFile> files = new LinkedHashSet<IScanFile>();
		// Builds a new set on each call, so changed patterns take effect on the next call.
		for (IScanFile file : m_files)
			if (acceptScanFile(file) && !BaseCollector.isUserExcluded(file.getFile(), proxy.getIncludes(), proxy.getExcludes()))
				files.add(file);
		validateScanTarget(proxy, progress, files);
		getNameSpaces(proxy, files);
		return files;
	}
}

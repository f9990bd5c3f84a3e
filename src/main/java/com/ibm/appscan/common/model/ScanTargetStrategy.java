package com.ibm.appscan.common.model;

import com.ibm.appscan.common.IProgress;

import java.io.File;
import java.util.Set;

/**
 * Defines how to accumulate {@link IScanFile} objects based on a file/directory
 * path. This can involve additional staging as well as building. A top-level
 * .war file, will create and populate all the source files using
 * javac/jsptransform, and it will create a child scan target populated with all
 * those generated source files.
 * 
 * @see ITransformingTarget
 */
public abstract class ScanTargetStrategy implements
		IScanTargetBase
{

	/**
	 * Null until setStagingProvider is called. getStagingDirectory dereferences it without a
	 * check, so the provider must be set first.
	 */
	private IStagingProvider m_provider;
	private ScanTargetStrategy m_parent;

	/**
	 * Create a new target strategy.
	 */
	public ScanTargetStrategy()
	{
		// Null until setParent is called.
		m_parent = null;
	}

	/**
	 * Sets the staging provider of this strategy. Called when this scan target
	 * strategy is made part of the chain of logic for creating files in the
	 * scan. Used to retrieve the top level staging directory.
	 * 
	 * @param provider The staging provider of this strategy. Used to retrieve the
	 *            top level staging directory.
	 */
	public void setStagingProvider(IStagingProvider provider)
	{
		m_provider = provider;
	}

	/**
	 * Get the staging directory for the current top-level target. The
	 * directory does not exist and is empty unless it is already created.
	 * 
	 * @param create whether to create the directory and clear all contents.
	 * @return the staging directory.
	 */
	@Override
	public final File getStagingDirectory(boolean create)
	{
		// The create flag is passed to the provider unchanged.
		return m_provider.getStagingDirectory(create);
	}

	/**
	 * The default language type, which is null unless overridden.
	 * 
	 * @return the default language type.
	 */
	@Override
	public String getLanguageType()
	{
		return null;
	}

	/**
	 * Sets the parent strategy of this strategy.
	 * 
	 * @param parent The parent strategy of this strategy.
	 */
	public void setParent(ScanTargetStrategy parent)
	{
		m_parent = parent;
	}

	/**
	 * Gets the parent strategy of this strategy.
	 * 
	 * @return The parent strategy of this strategy.
	 */
	public ScanTargetStrategy getParent()
	{
		return m_parent;
	}

	/**
	 * Whether this strategy will handle includes and excludes itself.
	 * The default is false.
	 * 
	 * @return whether this strategy will handle includes and excludes itself.
	 */
	public boolean handlesIncludesExcludes()
	{
		return false;
	}

	/**
	 * Get a pattern that will be used for include and exclude patterns. If this
	 * strategy depends on the include and exclude directory structure for
	 * building then it can adjust the patterns here by adding prefixes, or it
	 * can move some of its requirements higher up in the hierarchy by
	 * modifying the patterns without adding a prefix.
	 * 
	 * @param pattern The include or exclude pattern being added.
	 * @return An adjusted pattern.
	 */
	public StringPattern getAdjustedPattern(StringPattern pattern) {
		// By default the pattern is returned as is, with no prefix added.
		return pattern;
	}

	/**
	 * Find child scan targets of the given Scan Target.
	 * 
	 * @param target the parent node.
	 * @param progress the progress to report progress on.
	 */
	public abstract void findScanTargets(IScanTargetProxy target,
			IProgress progress);

	/**
	 * Copy files that will be used for verified for build and scanning.
	 * 
	 * @param proxy the target being verified.
	 * @param progress the progress to report progress on.
	 */
	protected boolean stageScanTarget(IScanTargetMinProxy proxy,
			IProgress progress)
	{
		// The default does no staging and reports success, so a subclass overrides only the phases
		// it needs.
		return true;
	}

	/**
	 * Attempt to construct analyzable formats for the staged files.
	 * 
	 * @param proxy the target being verified.
	 * @param progress the progress to report progress on.
	 */
	protected boolean buildScanTarget(IScanTargetMinProxy proxy,
			IProgress progress)
	{
		// The default does no building and reports success, so a strategy without a build step
		// still reaches findScanFiles.
		return true;
	}

	/**
	 * Collect analyzable files, which at the very least are based on the
	 * include and exclude patterns. May expand a directory or use some
	 * algorithm based on build information to determine which files are
	 * included/excluded.
	 * <p>
	 * NOTE: The base implementation of {@link ScanTargetStrategy} does not
	 * implement this method, and if it did, it would not properly handle files
	 * in a staging directory.
	 * 
	 * @param proxy the target being verified.
	 * @param progress the progress to report progress on.
	 */
	protected abstract Set<IScanFile> findScanFiles(
			IScanTargetMinProxy proxy, IProgress progress);

	/**
	 * Collect scan files, and the responsibility for finding the scan files may
	 * be moved elsewhere, or not happen at all (for example if another process
	 * or a remote host collects the files).
	 * 
	 * @param proxy the target being verified.
	 * @param progress the progress to report progress on.
	 * @return collection of AppScan files, or null if staging or building failed.
	 */
	public final Set<IScanFile> getScanFiles(IScanTargetMinProxy proxy,
			IProgress progress)
	{
		// The order is fixed: stage, then build, then find. The && stops at the first failing
		// phase, so building never runs on failed staging. A failure returns null, which is
		// distinct from an empty set of files.
		if (stageScanTarget(proxy, progress) &&
				buildScanTarget(proxy, progress))
		{
			return findScanFiles(proxy, progress);
		}
		return null;
	}

	/**
	 * If the strategy does complete file collection, meaning that the normal
	 * approach of building data is somehow bypassed, and even the notion of
	 * recording file checksums and relationships is not applicable because the
	 * described by these source paths are not saved.
	 * <p>
	 * Some reasons that strategy may choose to use this method is working with
	 * an application that was uploaded to an APK or IPA file, or fetching
	 * files from remote hosts, so file collection is removed from the local
	 * host and worked into the logic that this strategy is meant to accomplish.
	 * 
	 * @return Whether the strategy collects scan files.
	 */
	public boolean collectsScanFiles()
	{
		// False by default. Strategies that collect their own files override this.
		return false;
	}
}

package com.ibm.appscan.common.model;

import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.error.IErrorManager;
import com.ibm.appscan.common.model.validation.IValidationIssue;

import java.util.Collection;

/**
 * An argument scan target returned by {@link IScan#getScanTargets}.
 * These targets represent the target of a scan. An argument scan target can
 * contain zero or more child scan targets that can each contain their own set
 * of child scan targets.
 * 
 * <p>
 * Each target is designed for a specific {@link ScanTargetStrategy}. Some of
 * which do not do any special processing and simply add their scan files. A
 * directory, for example, is such a trivial target. Other more complicated
 * targets that simplify the process of scanning more complex ones, such as .war
 * or .ear files (or directories), do special processing to turn the
 * complicated target (source files needed by AppScan to run a scan) into a
 * simpler one.
 * 
 * <p>
 * During this process, which is referred to as "transforming." The complicated
 * target has two "civilian" personalities. Before transforming, it is what the
 * user sees. After transforming, it is whatever has been returned by
 * {@link ITransformingTarget#getTransformedStrategy}.
 * 
 * <p>
 * For example, consider the case of a .war scan. The simplest target would be a
 * directory so this transforms into a directory. When it's done transforming,
 * the .war file will appear to be directory.
 * 
 * <p><br>Note all {@link IScan argument scans} are made up of {@code IScanTarget}s.
 * When an IScanTarget is saved and then re-opened, another IScanTarget is created with
 * the same characteristics of the original IScanTarget, for instance the ID. However, 
 * this won't be the same instance. This is transparent to clients of this API but something 
 * to keep in mind when deriving from this class, especially in 
 * {@link ITransformingTarget#getTransformedStrategy}.
 * 
 * <p><br>
 * <b>This interface is not intended to be extended or implemented by clients.</b>
 * 
 * @see ITransformingTarget
 */
public interface IScanTarget extends IScanTargetBase, ITransformable, IScanModelVisitable
{

	/**
	 * The scan that owns this target.
	 * 
	 * @return The scan that owns this target.
	 */
	IScan getScan();

	/**
	 * Whether this target is valid. This does not include the child tree
	 * 
	 * @return True if this target is valid.
	 */
	boolean isValid();

	/**
	 * Set if this target is directory scan target. The path for a directory
	 * scan target does not get turned into an absolute path.
	 * 
	 * @param directoryTarget Whether this target is a directory scan target.
	 */
	void setIsDirectoryTarget(boolean directoryTarget);

	/**
	 * The strategy associated with this target, which can change if
	 * transformed.
	 * 
	 * @return The strategy associated with this target.
	 */
	ScanTargetStrategy getStrategy();

	/**
	 * Whether the path of this target is supposed to be a path to a directory
	 * and not to absolute file. The path for a directory scan target does not
	 * get turned into an absolute path.
	 * 
	 * @return Whether the path of this target is supposed to be a path to a
	 *         directory and not to absolute file.
	 */
	boolean isDirectoryTarget();

	/**
	 * Sets the name of the working directory of this target. Relative to the
	 * working directory of its parent. If this scan target is an argument
	 * target then the working directory name is ignored.
	 * 
	 * @param workingDirectoryName The name of the working directory of this
	 *            target.
	 */
	void setWorkingDirectoryName(String workingDirectoryName);

	/**
	 * Gets the name of the working directory of this target. Relative to the
	 * working directory of its parent. If this scan target is an argument
	 * target then the working directory name is ignored.
	 * 
	 * @return the name of the working directory of this target.
	 */
	String getWorkingDirectoryName();

	/**
	 * Gets the parent of this scan target or null if this is an argument scan
	 * target.
	 * 
	 * @return The parent of this scan target or null if this is an argument
	 *         scan target.
	 */
	IScanTarget getParent();

	/**
	 * Gets a collection of this scan target's children or an empty set if there
	 * are none. Children are the same as the argument scan target children of
	 * an {@link IScan}.
	 * 
	 * @return A collection of this scan target's children or an empty set if
	 *         there are none.
	 */
	Collection<IScanTarget> getChildren();

	/**
	 * Finds the child scan targets of this target and passes them to the
	 * argument collector.
	 * 
	 * @param collector The collector that consumes the targets that get found.
	 * @param progress The progress to set progress on.
	 * @return The result of the search.
	 */
	boolean findScanTargets(IScanTargetCollector collector, IProgress progress);
	
	/**
	 * Finds the scan files of this particular target and not it's children.
	 * 
	 * @param progress The progress to set progress on.
	 */
	void findScanFiles(IProgress progress);

	/**
	 * Returns a collection of the scan files of this particular target and not it's children.
	 * 
	 * @return A collection of the scan files of this particular target and not it's children.
	 */
	Collection<IScanFile> getScanFiles();

	/**
	 * Gets the build information manager for this target.
	 * 
	 * @return The build information manager for this target.
	 */
	IBuildInfoManager getBuildInfoManager();

	/**
	 * Gets the error manager for this target.
	 * 
	 * @return The error manager for this target.
	 */
	IErrorManager getErrorManager();

	/**
	 * Dispose this target.
	 * 
	 * @param progress The progress to set progress on.
	 */
	void dispose(IProgress progress);

	/**
	 * Inject this target with the parsed information from the custom scan target.
	 * @param scanTargetName name of the custom scan target
	 */
	void inject(String scanTargetName);

	/**
	 * Returns the validation issues found in this target, not in its children. The returned
	 * collection is a copy.
	 * 
	 * @return the validation issues of this target.
	 */
	Collection<IValidationIssue> getValidationIssues();

	/**
	 * Returns the namespaces (packages) found in this target, not in its children. The returned
	 * collection is a copy.
	 * 
	 * @return the namespaces of this target.
	 */
	Collection<String> getNameSpaces();
}

package com.ibm.appscan.common.model;

import com.ibm.appscan.common.error.IErrorManager;
import com.ibm.appscan.common.logging.ILogManager;
import com.ibm.appscan.common.model.validation.IValidationIssue;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * A minimal set of methods that scan targets are allowed to call on their
 * parent.
 * 
 */
public interface IScanTargetMinProxy
{

	/**
	 * Get the associated file/directory path.
	 * 
	 * @return the associated file/directory path.
	 */
	String getPath();

	/**
	 * Get the working directory.
	 * 
	 * @return the working directory.
	 */
	File getWorkingDirectory();

	/**
	 * Get the AppScan home which may be a result of user customizations or as a
	 * result of being in a C&H (or LAL) eligible environment, which makes the
	 * path start with "%AppData%\..ASTempData..\<currentUser>\Tools\AppScan\".
	 * 
	 * @return the directory reflecting the user's AppScan home,
	 */
	File getScanHome();

	/**
	 * Gets the target's build info or null if it doesn't exist yet.
	 * 
	 * @return the target's build info, or null if it doesn't exist yet.
	 */
	IBuildInfo getBuildInfo();

	/**
	 * Set the inherited build info value for this target for the argument
	 * property name. If the property is global then it is set on the scan. If it
	 * is inherited then it is set on all child targets, and this is passed along
	 * recursively to all the child's child targets. All properties that are set
	 * in this method belong to this target so it is a responsibility of the
	 * caller to determine if this property should be set.
	 * 
	 * @param propertyName the name of the property.
	 * @param value the value of the property.
	 */
	public void inheritedSetBuildInfo(String propertyName, String value);

	/**
	 * Get the build info value for the property name that belongs to this
	 * target or to its ancestors. If it is visible then that value is returned,
	 * otherwise null is returned.
	 * 
	 * @param propertyName the name of the property.
	 * @return the build info value for the property name that belongs to this
	 *         target or to its ancestors, or null if it is not found.
	 */
	public String inheritedGetBuidInfo(String propertyName);

	/**
	 * This is the set of include patterns that apply to the working directory
	 * that is managed by this target. These pattern instances know how to
	 * correctly determine if they match.
	 * <p>
	 * If the working directory is not the same as the target path, then the
	 * working directory is presumably a child of the target path that is also
	 * recognized as a target (not necessarily a direct child). In this case the
	 * working directory include (or exclude) patterns will be a subset of the
	 * parent's (whatever is appropriate for this target's path) with all the
	 * patterns adjusted so they don't mention the parent's portion of the path.
	 * Hence, if an include is x/y/.../z and the parent is x, then one of the
	 * includes for the child's working directory would be y/.../z.
	 * 
	 * @return the set of includes for this target's working directory that apply
	 *         to this target.
	 */
	Set<StringPattern> getIncludes();

	/**
	 * This is the set of exclude patterns that apply to the working directory
	 * that is managed by this target. These pattern instances know how to
	 * correctly determine if they match.
	 * <p>
	 * If the working directory is not the same as the target path, then the
	 * working directory include (or exclude) patterns will be a subset of the
	 * parent's (whatever is appropriate for this target's path) with all the
	 * patterns adjusted so they don't mention the parent's portion of the path.
	 * Hence, if an include is x/y/.../z and the parent is x, then one of the
	 * includes for the child's working directory would be y/.../z.
	 * 
	 * @return the set of excludes for this target's working directory that apply
	 *         to this target.
	 */
	Set<StringPattern> getExcludes();

	/**
	 * Get the error manager of this target.
	 * 
	 * @return the error manager of this target.
	 */
	IErrorManager getErrorManager();

	/**
	 * Get the log manager of this target.
	 * 
	 * @return the log manager of this target.
	 */
	ILogManager getLogManager();

	/**
	 * Get a map of properties for this target. This map may store key/value
	 * pairs for certain strategies, and the caller determines its own lookup
	 * keys (usually public static constants) for reading and writing to the map
	 * that is returned.<p>
	 * 
	 * The map that is returned by this method is not persisted, so anything that
	 * is placed in the map will not be saved in the scan. This is simply a
	 * transient place for storing data associated with a given target.
	 * 
	 * @return a mutable map of key/value pairs associated with this target.
	 */
	Map<String, Object> getProperties();

	/**
	 * Flag this scan that is incomplete, presumably because the target is a
	 * dependent of a target that is iffy, for example, a .zip file that is
	 * encrypted. At this time we just need to say something about the
	 * reliability of setting the scan target to incomplete.
	 * <p>
	 * This really needs to be exposed on {@link IScanTarget} under a more
	 * generic mechanism for flagging a scan with various conditions that may
	 * affect the IDE. For example, missing SDK or a problem with syncing up the
	 * local workspace with the remote file system. These are conditions that are
	 * not corrected by the user by adding or removing targets; Rather, there is
	 * a corresponding action on the part of the IDE to set things right when
	 * these problems accumulate.
	 * <p>
	 * When a scan is incomplete it may contain other issues that are
	 * specifically loggable as errors in a strategy specific manner, and they
	 * are viewable to the user.
	 * 
	 * @param goIncomplete whether the scan is OK to clear the incomplete flag.
	 */
	void flagScanIncomplete(boolean goIncomplete);

	/**
	 * Sets the ID of this scan target's user-set language.
	 * @param languageType the ID of the language.
	 */
	void setLanguageType(String languageType);

	/**
	 * Returns the validation issues of this target. The collection is live: strategies add the
	 * issues they find to it.
	 * 
	 * @return the mutable collection of validation issues of this target.
	 */
	Collection<IValidationIssue> getValidationIssues();

	/**
	 * Returns the namespaces (packages) found in this target. The collection is live: strategies
	 * add the namespaces they find to it.
	 * 
	 * @return the mutable collection of namespaces of this target.
	 */
	Collection<String> getNameSpaces();

	/**
	 * Resolves a path relative to a source root of this target (the "src_root" build info,
	 * inherited, a path list) to the absolute path of the existing source file.
	 * 
	 * @param relativePath the path relative to a source root.
	 * @return the absolute path of the source file, or the relative path when no source root
	 *         holds it.
	 */
	String getSourceAbsolutePath(String relativePath);
}

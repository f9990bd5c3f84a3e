package com.ibm.appscan.common.model;

import java.io.File;

/**
 * The description shared by a scan target and the strategy behind it.
 */
public interface IScanTargetBase
{
	/**
	 * @return the display name of the target.
	 */
	String getName();

	/**
	 * @return the generic type of the target.
	 */
	String getType();

	/**
	 * @return the file or directory path of the target.
	 */
	String getPath();

	/**
	 * @return the identifier of the strategy class of the target.
	 */
	String getStrategyClass();

	/**
	 * @return the language type of the target, or null.
	 */
	String getLanguageType();

	/**
	 * Returns the staging directory of the target.
	 * 
	 * @param create whether to create the directory and clear its contents.
	 * @return the staging directory, possibly null when not created.
	 */
	File getStagingDirectory(boolean create);
}

package com.ibm.appscan.common.model;

import java.io.File;

/**
 * Allows scan targets to use a staging directory.
 * 
 */
public interface IStagingProvider
{

	/**
	 * Get a staging directory. If a temp folder hasn't yet been created and
	 * {@code createIfNecessary} is true, then one will be created and its
	 * contents will be cleared.
	 * 
	 * @param createIfNecessary whether to create and clear a temp folder.
	 * @return the temporary directory, possibly null if
	 * {@code createIfNecessary} is false and the directory hasn't yet been
	 * created.
	 */
	File getStagingDirectory(boolean createIfNecessary);

}

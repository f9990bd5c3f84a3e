package com.ibm.appscan.common.model;

import java.io.File;

/**
 * Represents an AppScan formatted file. Generally, this is
 * the {@link #getFile() file} being scanned by AppScan and its
 * {@link #getChecksum() checksum}.
 * 
 * <p>Where this file originated from originally is recorded in {@link #getSourcePath()}.
 * This is the path supplied by existing AppScan file handlers. This value may be 
 * null.
 *  
 * <p>Where this file resides after transformation, if applicable, is
 * returned by {@link #getAnalysisPath()}.
 * 
 * @see IScanTarget#getScanFiles() 
 */
public interface IScanFile
{

	/**
	 * Returns the underlying file represented by this AppScan file.
	 * 
	 * @return The underlying file represented by this AppScan file.
	 */
	File getFile();
	
	/**
	 * Sets the source path of the file represented by this AppScan file. This file 
	 * originated from the argument path. The value may be null.
	 * 
	 * @param sourcePath The source path of the file represented by this AppScan file.
	 */
	void setSourcePath(String sourcePath);
	
	/**
	 * Returns the source path of the file represented by this AppScan file. This file 
	 * originated from the argument path. The value may be null.
	 * 
	 * @return The source path of the file represented by this AppScan file.
	 */
	String getSourcePath();
	
	/**
	 * Sets the checksum value of the underlying file represented by this AppScan file.
	 * 
	 * @param checksum The checksum value of the underlying file represented by this AppScan file.
	 */
	void setChecksum(String checksum);

	/**
	 * Returns the checksum value of the underlying file represented by this AppScan file.
	 * 
	 * @return The checksum value of the underlying file represented by this AppScan file.
	 */
	String getChecksum();
	
	/**
	 * Returns the file path representing this file.
	 * 
	 * @return The file path representing this file.
	 */
	String getAnalysisPath();

	/**
	 * Marks this file as excluded by the user. An excluded file stays in the target but is not
	 * analyzed.
	 * 
	 * @param excluded whether the file is excluded.
	 */
	void setExcluded(boolean excluded);

	/**
	 * Returns true if this file is excluded by the user.
	 * 
	 * @return true if this file is excluded.
	 */
	boolean isExcluded();

}

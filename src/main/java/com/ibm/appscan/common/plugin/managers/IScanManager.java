package com.ibm.appscan.common.plugin.managers;

import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.error.AppScanException;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.model.ScanTargetStrategy;
import com.ibm.appscan.common.plugin.target.ITarget;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * This interface defines the functionality for a scan manager used as part of a plugin implementation.
 */
public interface IScanManager {
	/**
	 * Get a handle to the scan model
	 * @return scan model
	 */
	IScan getScan();
	/**
	 * Get messages from the scan model
	 * @return list of messages
	 */
	List<Message> getScanMessages();
	
	/**
	 * Result file on disk for this scan. DefaultScanManager builds it as results/<scan file base
	 * name>.xml under the save location's work location, without checking that it exists.
	 */
	File getScanResult();
	
	/**
	 * Get the scan file on disk for this scan
	 * @return scan file this scan is associated with
	 */
	File getScanFile();
	
	/**
	 * Get the scan logs on disk for this scan
	 * @return scan logs file associated with this scan
	 */
	File getScanLogs();
	
	/**
	 * Open an existing scan on this file system
	 * @throws IOException
	 */
	void openScan() throws IOException;
	
	/**
	 * Close this scan.
	 * The scan model will be flushed to disk
	 */
	void closeScan();
	
	/**
	 * Create or update an existing IRX for the scan located at the scanLocation
	 * @param progress
	 * @return true if successful
	 * @throws IOException
	 * @throws AppScanException
	 */
	boolean generateIR(IProgress progress) throws IOException, AppScanException;
	
	/**
	 * Declared with the same exceptions as generateIR, so callers handle both the same way.
	 */
	boolean analyzeIR() throws IOException, AppScanException;
	
	/**
	 * Add a target to the scan.
	 * Optionally add the target's output directories as additional targets
	 * @param target
	 * @param outputsOnly
	 * @return true if the targets were successfully added to the scan
	 */
	boolean addScanTarget(ITarget target, boolean outputsOnly);
	
	/**
	 * Add a new scan target based on the given strategy
	 * @param strategy
	 * @param buildInfos
	 * @return true if the target was added to the scan
	 */
	boolean addScanTarget(ScanTargetStrategy strategy, Map<String, String> buildInfos);
	
	/**
	 * add build info into build info manager
	 * @param target
	 */
	void addBuildInfo(ITarget target);
	
}

/*
 * Builds a new scan through the model factory and makes it ScanManager's active scan, which the
 * other handlers then read and change.
 */
package com.ibm.appscan.cli.config.handlers;

import com.ibm.appscan.cli.config.components.ScanManager;
import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.model.ScanModelFactory;

/**
 * Creates a new scan and makes it the active one.
 */
public class CreateHandler {

	/**
	 * @return the new, active scan.
	 */
	public IScan createScan() {
		IScan scan = ScanModelFactory.newScan();
		ScanManager.getInstance().setActiveScan(scan);
		return scan;
	}
}

package com.ibm.appscan.scans;

/**
 * The possible states a scan can be in.
 * 
 */
public enum ScanStatus {
	Running,
	Ready,
	/**
	 * setResult moves a Ready scan to Complete once its result files are attached.
	 */
	Complete,
	Failed
}

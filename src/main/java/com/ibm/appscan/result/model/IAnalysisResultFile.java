package com.ibm.appscan.result.model;

/**
 * A file of an analysis result that holds findings.
 */
public interface IAnalysisResultFile extends IVulnerabilityFindingProvider {
	/**
	 * @return the path of the file
	 */
	String getPath();
}

// Stand-in for the scan manager interface of the scanning SDK that the IDE plug-ins (041, 050) and
// the Visual Studio helper (064) call: add targets, prepare the scan file, write a report.
package com.hcl.appscan.sdk.scan;

import com.hcl.appscan.sdk.error.AppScanException;
import com.hcl.appscan.sdk.logging.IProgress;

import java.io.File;
import java.util.Map;

/**
 * Prepares a scan of its targets and reports on its results.
 */
public interface IScanManager {

	/**
	 * @param target a target of the next scan.
	 */
	void addScanTarget(ITarget target);

	/**
	 * Prepares the scan of the added targets into a scan file (.irx).
	 * 
	 * @param progress receives the status.
	 * @param properties the scan's properties: "ScanName", and optionally "irxDir" and
	 *            "APPSCAN_IRGEN_CLIENT".
	 * @throws AppScanException if no scan file could be prepared.
	 */
	void prepare(IProgress progress, Map<String, String> properties) throws AppScanException;

	/**
	 * Writes a report of the scan's results.
	 * 
	 * @param destination the report file.
	 * @param format the report format.
	 * @throws AppScanException if no report could be written.
	 */
	void getScanResults(File destination, String format) throws AppScanException;
}

/*
 * Static entry points that build the concrete scan and scan-file types, so callers deal only with
 * the IScan and IScanFile interfaces.
 */
package com.ibm.appscan.common.model;

import com.ibm.appscan.internal.common.model.Scan;
import com.ibm.appscan.internal.common.model.ScanFile;

import java.io.File;

/**
 * Creates the elements of the scan model.
 */
public final class ScanModelFactory
{
	private ScanModelFactory()
	{
	}

	/**
	 * @return a new, empty scan.
	 */
	public static IScan newScan()
	{
		return new Scan();
	}

	/**
	 * @param file the file to scan.
	 * @return a scan file whose analysis path is the absolute path of the file.
	 */
	public static IScanFile newScanFile(File file)
	{
		// The absolute path is taken once, here, and stored as the analysis path, so it depends on
		// the current directory at creation.
		return new ScanFile(file, file.getAbsolutePath());
	}

	/**
	 * @param file the file to scan.
	 * @param checksum the checksum of the file.
	 * @return a scan file whose analysis path is the absolute path of the file.
	 */
	public static IScanFile newScanFile(File file, String checksum)
	{
		IScanFile scanFile = newScanFile(file);
		scanFile.setChecksum(checksum);
		return scanFile;
	}

	/**
	 * @param analysisPath the path of the file to scan, as recorded.
	 * @return a scan file with the given analysis path.
	 */
	public static IScanFile newScanFile(String analysisPath)
	{
		// The recorded path is used unchanged both to make the File and as the analysis path, so a
		// relative path stays relative.
		return new ScanFile(new File(analysisPath), analysisPath);
	}
}

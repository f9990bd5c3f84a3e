/*
 * Holds a file to scan, its analysis path, and a source path, checksum and excluded flag that can
 * be changed later. Equality, hashCode and toString all use only the analysis path.
 */
package com.ibm.appscan.internal.common.model;

import com.ibm.appscan.common.model.IScanFile;

import java.io.File;

/**
 * The default implementation of {@link IScanFile}. Scan files are equal when their analysis paths
 * are.
 */
public class ScanFile implements IScanFile {
	private File m_file;
	private String m_analysisPath;
	/**
	 * Stays null until setSourcePath is called. The same is true of the checksum.
	 */
	private String m_sourcePath = null;
	private String m_checksum = null;
	private boolean m_excluded = false;

	/**
	 * @param file the file to scan.
	 * @param analysisPath the path recorded for the file.
	 */
	public ScanFile(File file, String analysisPath) {
		m_file = file;
		m_analysisPath = analysisPath;
	}

	@Override
	public File getFile() {
		return m_file;
	}

	@Override
	public void setSourcePath(String sourcePath) {
		m_sourcePath = sourcePath;
	}

	@Override
	public String getSourcePath() {
		return m_sourcePath;
	}

	@Override
	public void setChecksum(String checksum) {
		m_checksum = checksum;
	}

	@Override
	public String getChecksum() {
		return m_checksum;
	}

	@Override
	public String getAnalysisPath() {
		return m_analysisPath;
	}

	@Override
	public void setExcluded(boolean excluded) {
		m_excluded = excluded;
	}

	@Override
	public boolean isExcluded() {
		return m_excluded;
	}

	@Override
	public boolean equals(Object obj) {
		// The file, source path, checksum and excluded flag are ignored, so two entries with the
		// same analysis path collapse into one in a HashSet.
		return obj instanceof ScanFile && ((ScanFile) obj).m_analysisPath.equals(m_analysisPath);
	}

	@Override
	public int hashCode() {
		return m_analysisPath.hashCode();
	}

	@Override
	public String toString() {
		// Returns the analysis path on its own, the same value used for equality.
		return m_analysisPath;
	}
}

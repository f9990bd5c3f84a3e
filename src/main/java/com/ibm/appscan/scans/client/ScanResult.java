package com.ibm.appscan.scans.client;

import java.io.File;

/**
 * The result of a scan.
 */
public class ScanResult {

    private File m_assessment;
    private File m_report;

    /**
     * Both files are stored as given, with no check for null or existence.
     */
    ScanResult(File assessment, File report) {
        m_assessment = assessment;
        m_report = report;
    }

    /**
     * Get the assessment file of this result.
     * 
     * @return The assessment file
     */
    public File getAssessment() {
        return m_assessment;
    }

    /**
     * Get the report file of this result.
     * 
     * @return The generated report
     */
    public File getReport() {
        return m_report;
    }
}

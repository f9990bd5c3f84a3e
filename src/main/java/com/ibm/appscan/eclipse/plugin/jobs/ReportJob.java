package com.ibm.appscan.eclipse.plugin.jobs;

import com.hcl.appscan.sdk.error.AppScanException;
import com.hcl.appscan.sdk.logging.Message;
import com.ibm.appscan.eclipse.plugin.Messages;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Report job for running a job which generates a report from a completed scan.
 * 
 * 
 * 
 */
public class ReportJob extends StaticAnalyzerJob {
	private File m_scanFile;
	private boolean m_display;
	
	private static final String HTML_FORMAT = "html"; //$NON-NLS-1$

	/**
	 * Create a ReportJob to generate a report from an existing scan.
	 * 
	 * @param scanFile
	 *            A file path pointing to the scan to be used to generate the
	 *            report.
	 * @param shouldDisplay
	 *            true to display the user interface elements, false to run the
	 *            job silently.
	 */
	public ReportJob(File scanFile, boolean shouldDisplay) {
		// There are no items, so getItems returns null and setSaveLocation cannot be used on this
		// job.
		super(null);
		m_scanFile = scanFile;
		m_display = shouldDisplay;
	}

	/**
	 * Generate a report from an existing scan.
	 * 
	 * @return true if the report was successfully generated, false otherwise.
	 */
	public boolean execute(IProgressMonitor monitor) {
		monitor.subTask(Messages.getMessage("generating.report")); //$NON-NLS-1$
		// Replaces the scan file with its absolute path form.
		initScanManager(m_scanFile.getAbsolutePath());
		boolean success = true;
		try {
			// The scan manager is only set if run created it or setScanManager was called before
			// execute; AnalysisJob sets it and calls execute directly.
			getScanManager()
					.getScanResults(getReportFile(), HTML_FORMAT);
		} catch (AppScanException e) {
			// Default to error if an exception occurs.
			success = false;
			getProgress().setStatus(
					new Message(Message.ERROR, Messages.getMessage("err.generating.report")), e); //$NON-NLS-1$
		}
		return success;
	}

	/**
	 * @return the report file: the scan file's name with the extension .html, beside it.
	 */
	public File getReportFile() {
		String name = m_scanFile.getName();
		int dot = name.lastIndexOf('.');
		return new File(m_scanFile.getAbsoluteFile().getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + "." + HTML_FORMAT); //$NON-NLS-1$
	}
}

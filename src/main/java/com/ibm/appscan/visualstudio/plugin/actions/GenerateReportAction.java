package com.ibm.appscan.visualstudio.plugin.actions;

import com.hcl.appscan.sdk.error.AppScanException;
import com.hcl.appscan.sdk.logging.Message;
import com.ibm.appscan.visualstudio.plugin.Messages;

import java.io.File;

/**
 * IAction to generate reports
 *
 */
public class GenerateReportAction extends AbstractAction {

	private File m_destination;
	private static final String REPORT_FORMAT = "html";
	
	/**
	 * Constructor
	 * 
	 * @param scanFile The generated scan file
	 * @param destination The destination file to store the generated report
	 */
	public GenerateReportAction(File scanFile, File destination) {
		super(scanFile);
		m_destination = destination;
	}

	@Override
	public boolean execute() {
		boolean success = false;
		try {
			// Writes the results as HTML to the destination file; an AppScanException is reported
			// through progress and gives false.
			m_scanManager.getScanResults(m_destination, REPORT_FORMAT);
			success = true;
		} catch (AppScanException e) {
			m_progress.setStatus(new AppScanException(Messages.getMessage("exception.generating.report", e.getLocalizedMessage())));
			success = false;
		}
		
		// Only success posts a status here, because failure was already reported in the catch.
		if(success)
			m_progress.setStatus(new Message(0, Messages.getMessage("ir.analysis.success")));
		
		return success;
	}

}

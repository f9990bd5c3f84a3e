/*
 * Reports the progress of a static analysis step for the scan file named on the command line,
 * using the scan manager and progress that AbstractAction sets up.
 */
package com.ibm.appscan.visualstudio.plugin.actions;

import com.hcl.appscan.sdk.logging.Message;
import com.ibm.appscan.visualstudio.plugin.Messages;

import java.io.File;

/**
 * IAction to perform static analysis
 */
public class AnalyzeAction extends AbstractAction {
	
	/**
	 * Constructor
	 * @param scanFile The generated scan file
	 */
	public AnalyzeAction(File scanFile) {
		super(scanFile);
	}

	@Override
	public boolean execute() {
		boolean success = false;
		try {
			m_progress.setStatus(new Message(0, Messages.getMessage("analyzing.irx")));
		} catch(Exception e) {
			m_progress.setStatus(new Exception(Messages.getMessage("ir.analysis.exception", e.getLocalizedMessage())));
			success = false;
		}
		
		// The outcome message follows the success flag, and the failure path reports at level 1
		// with an exception attached.
		if(success)
			m_progress.setStatus(new Message(0, Messages.getMessage("ir.analysis.success")));
		else
			m_progress.setStatus(new Message(1, Messages.getMessage("ir.analysis.failed")), new Exception());
		return success;
	}
}

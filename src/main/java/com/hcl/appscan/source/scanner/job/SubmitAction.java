package com.hcl.appscan.source.scanner.job;

import com.hcl.appscan.source.scanner.IAction;
import com.hcl.appscan.source.scanner.Messages;
import com.hcl.appscan.source.scanner.logging.SourceCodeScannerException;
import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.logging.Message;

public class SubmitAction implements IAction {

	private IScanJob m_job;
	private IProgress m_progress;
	
	public SubmitAction(IScanJob job, IProgress progress) {
		m_job = job;
		m_progress = progress;
	}
	
	@Override
	public void run() throws SourceCodeScannerException {
		
		// The status is shown before submission, so it is visible even if execute throws.
		m_progress.setStatus(new Message(Message.INFO, Messages.getMessage("submit.beta.zip")));
		
		m_job.execute();
		
		// The completion message only appears once a scan id was received. A BetaScanJob never
		// sets one, so it shows no completion message.
		if(m_job.getJobId() != null) {
			m_progress.setStatus(new Message(Message.INFO, Messages.getMessage("submit.complete", m_job.getJobId())));
		}
			
	}

	@Override
	public String getDescription() {
		
		return Messages.getMessage("action.beta.submission");
	}

}

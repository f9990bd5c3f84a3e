/*
 * Prepares and runs a beta source scan submission. The constructor reads the job id and beta scan
 * URL from system properties, picks a progress reporter and builds a BetaScanJob. execute hands
 * this object to ActionRunner, and run in turn passes a SubmitAction for the same job and progress
 * to ActionRunner.
 */
package com.hcl.appscan.source.scanner;

import com.hcl.appscan.source.scanner.job.BetaScanJob;
import com.hcl.appscan.source.scanner.job.IScanJob;
import com.hcl.appscan.source.scanner.job.SubmitAction;
import com.hcl.appscan.source.scanner.logging.NullSourceCodeScannerProgress;
import com.hcl.appscan.source.scanner.logging.SourceCodeScannerException;
import com.hcl.appscan.source.scanner.logging.SourceCodeScannerProgress;
import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.utils.SystemUtil;

import java.io.File;

public class BetaSourceCodeScanner implements IAction {
	
	private IScanJob m_job;
	private SourceCodeScannerProgress m_progress;
	
	public BetaSourceCodeScanner(String language, File zipFile, File logDir, IProgress progress) {
		
		// Either property may be null when unset, and the constructor passes both on without
		// checking them.
		String asocScanId = System.getProperty("APPSCAN_AGENT_JOBID");
		String scanURL = System.getProperty("cloudEngineBetaUrl");
		
		// The caller's IProgress is used only in debug mode. Otherwise a
		// NullSourceCodeScannerProgress is built from the log directory alone, and the given
		// progress is ignored.
		m_progress = SystemUtil.isDebug() 
				? new SourceCodeScannerProgress(progress, logDir) : new NullSourceCodeScannerProgress(logDir);
		m_job = new BetaScanJob(zipFile, asocScanId, language, m_progress, scanURL);
		
	}
	
	public void execute() throws SourceCodeScannerException {
		
		ActionRunner.executeAction(this, m_progress, 1);
		
	}

	@Override
	public void run() throws SourceCodeScannerException {
		
		executeJob();
		
	}

	private void executeJob() throws SourceCodeScannerException {
		
		ActionRunner.executeAction(new SubmitAction(m_job, m_progress), m_progress, 1);
		
	}

	@Override
	public String getDescription() {
		
		return Messages.getMessage("action.beta.submission");
	}

}

package com.ibm.appscan.eclipse.plugin.jobs;

import com.hcl.appscan.sdk.logging.Message;
import com.ibm.appscan.eclipse.plugin.Activator;
import com.ibm.appscan.eclipse.plugin.Messages;
import com.ibm.appscan.scans.client.ApplicationManager;
import com.ibm.appscan.scans.client.ScanManagerClient;

import java.io.File;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.IProgressConstants;
import org.eclipse.ui.progress.UIJob;

/**
 * 
 * This class is a wrapper started when running the static analyzer.
 * 
 */
public class AnalysisJob extends StaticAnalyzerJob {
	
	private File	m_report = null;
	
	/**
	 * constructor - complete job
	 * 
	 * @param items
	 *            stuff to do static analysis on
	 */
	public AnalysisJob(List<IResource> items) {
		super(items);
		// The results action is attached only outside the V2 workflow.
		if (!Activator.getDefault().useV2Workflow())
			setProperty(IProgressConstants.ACTION_PROPERTY, displayResults());
	}

	/**
	 * Runs all relevant static analyzer jobs.
	 * 
	 * @param monitor
	 *            the monitor to do work on
	 * @return whether or not the job succeeded
	 * @throws Exception
	 *             unexpected exception
	 */
	protected boolean execute(IProgressMonitor monitor) throws Exception {
		List<IResource> items = getItems();
		ApplicationManager appMgr = Activator.getDefault().getScanManagerClient().getAppManager();
		boolean analysis_success;
		boolean irgen_success;
		// When the application check fails, nothing is prepared or submitted and the job reports
		// failure.
		if (appMgr.checkApp(items)) {
			String name = appMgr.getConfiguredAppLabel();
			if (name != null)
				monitor.setTaskName(Messages.getMessage("running.sa.app", name)); //$NON-NLS-1$
			// The prepare job reuses this job's scan manager, scan file and progress, so its IR is
			// written where this job expects it.
			PrepareJob prepare = new PrepareJob(items);
			prepare.setScanManager(getScanManager());
			prepare.setScanManagerFile(getScanManagerFile());
			prepare.setProgress(getProgress());
			prepare.setNeedBuild(m_needBuild);
			File scanDir = getScanManagerFile().getParentFile();
			analysis_success = false;
			irgen_success = prepare.execute(monitor);
			
			// The scan file must exist after preparation, even when prepare returned false, or the
			// job fails with an exception.
			if (!getScanManagerFile().exists()) {
				throw new Exception(Messages.getMessage("ir.gen.no.irx"));
			}
			// The scan is submitted under the name of the scan file's parent directory. On cancel
			// nothing is submitted and false is returned.
			if (!monitor.isCanceled()) {
				monitor.subTask(Messages.getMessage("submitting.ir"));
				ScanManagerClient client = Activator.getDefault().getScanManagerClient();
				client.submitScan(scanDir.getName());
				analysis_success = true;
			}
	
			// In the V2 workflow the service analyzes the scan, and its results come through the
			// scan client's events; otherwise the report is written here for the results action.
			if (analysis_success && !monitor.isCanceled() && !Activator.getDefault().useV2Workflow()) {
				ReportJob job = new ReportJob(getScanManagerFile(), showUI());
				job.setScanManager(getScanManager());
				try {
					if (job.execute(monitor))
						m_report = job.getReportFile();
				} catch (Exception e) {
					getProgress().setStatus(
							new Message(Message.ERROR,
									Messages
											.getMessage("err.generating.report")), //$NON-NLS-1$
							e);
				}
			}
			if(irgen_success && analysis_success) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Return an action to display the static analyzer results.
	 * 
	 * @return an action that opens the report in a results viewer.
	 */
	private Action displayResults()
	{
		// The action reads m_report when it runs, not when it is created.
		return new Action(Messages.getMessage("static.analyzer.results")){ //$NON-NLS-1$
			public void run() {
				UIJob job = new ResultsJob(Display.getDefault(),
						Messages.getMessage("static.analyzer.results"), //$NON-NLS-1$
						m_report);
				job.setUser(true);
				job.schedule();
			}
		};
	}
}

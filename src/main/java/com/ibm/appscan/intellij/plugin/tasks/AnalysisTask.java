/*
 * Runs a static-analysis job: it checks that the project is associated with an application,
 * optionally builds the IRX with a nested PrepareTask, then submits the scan. setSaveLocation must
 * have set m_scanFile before the run, because both steps read it. The base run method turns
 * execute's result or exception into a notification.
 */
package com.ibm.appscan.intellij.plugin.tasks;

import com.ibm.appscan.intellij.plugin.Activator;
import com.ibm.appscan.intellij.plugin.Messages;
import com.ibm.appscan.scans.client.ApplicationManager;
import com.ibm.appscan.scans.client.ScanManagerClient;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;

import java.io.File;

/**
 * Analyze the module/project for security issues
 */
public class AnalysisTask extends StaticAnalyzerTask
{
	private boolean m_prepare;

	/**
	 * The constructor
	 * @param project The current project
	 * @param prepare Whether the IRX should be generated before submitting
	 */
	public AnalysisTask(Project project, boolean prepare) {
		super(project, Messages.getMessage("analyzing.ir"), true); //$NON-NLS-1$
		m_prepare = prepare;
	}

    
    @Override
	public boolean execute(ProgressIndicator progressIndicator) throws Exception {
    	// Starts true so that, without a prepare step, only the scan file's existence decides
    	// whether to submit.
    	boolean irgen_success = true;
    	boolean analysis_success = false;
    	ApplicationManager appMgr = Activator.getScanManagerClient(m_project).getAppManager();
		
    	if (appMgr.checkApp(m_project)) {
    		String name = appMgr.getConfiguredAppLabel();
    		if(name != null)
    			progressIndicator.setText(Messages.getMessage("app.association.running.sa.app", appMgr.getConfiguredAppLabel())); //$NON-NLS-1$
    		
    		//Generate the IRX if requested
    		if(m_prepare) {
    			PrepareTask prepareTask = new PrepareTask(m_project);
    	    	prepareTask.setSaveLocation(m_scanFile);
    	    	irgen_success = prepareTask.execute(progressIndicator) && !progressIndicator.isCanceled();
    	    	// The nested task's setSaveLocation created the scan manager that received the
    	    	// targets, and adopting it keeps this task on that same manager.
    	    	setScanManager(prepareTask.getScanManager()); //Reuse the same scan manager
    		}
    		
    		if(irgen_success && m_scanFile != null && m_scanFile.exists()) {
    			File scanDir = m_scanFile.getParentFile();
    			progressIndicator.setText(Messages.getMessage("analyzing.ir")); //$NON-NLS-1$
    	    	
    			ScanManagerClient client = Activator.getScanManagerClient(m_project);
    			// Only the directory name is sent: for a scan file /work/scans/s1/app.irx the call
    			// receives "s1".
    			client.submitScan(scanDir.getName());
    			analysis_success = true;
    		}
    	}
    	else
    		return false;
        return irgen_success && analysis_success;
    }
}

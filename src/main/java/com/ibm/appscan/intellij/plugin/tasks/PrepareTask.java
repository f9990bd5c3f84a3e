/*
 * Builds the IRX for the whole project: it collects scan targets from the project-level prepare
 * handler into the scan manager, then asks the manager to prepare them with the scan name and
 * directory from the base class. The scan manager exists only after setSaveLocation or
 * setScanManager, so one of them must be called before execute.
 */
package com.ibm.appscan.intellij.plugin.tasks;

import com.hcl.appscan.sdk.error.AppScanException;
import com.hcl.appscan.sdk.logging.Message;
import com.hcl.appscan.sdk.scanners.sast.targets.ISASTTarget;
import com.ibm.appscan.intellij.plugin.Messages;
import com.ibm.appscan.intellij.plugin.managers.IntelliJProgress;
import com.ibm.appscan.intellij.plugin.tasks.prepare.IPrepareHandler;
import com.ibm.appscan.intellij.plugin.tasks.prepare.PrepareHandlerFactory;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;

import java.io.IOException;

/**
 * Generate IRX for the module/project
 */
public class PrepareTask extends StaticAnalyzerTask
{
	/**
	 * Set only when a non-null target is added; execute skips preparation while it is false.
	 */
	private boolean m_hasTargets;
	
	/**
	 * The constructor
	 * @param project The current project
	 */
	public PrepareTask(Project project) {
		super(project, Messages.getMessage("preparing.ir"), true); //$NON-NLS-1$
	}

    /**
     * Collect the scan targets of the project
     * @param project
     */
    private void processProject(Project project) {
        
    	IPrepareHandler handler = PrepareHandlerFactory.getHandler(project);
    	// The handler caches its list, so the second getTargets call returns the same targets
    	// without reading the project again.
    	if (handler == null || handler.getTargets().isEmpty()) {
    		getProgress().setStatus(new Message(1, Messages.getMessage("item.not.built", project.getName()))); //$NON-NLS-1$
    		return;
    	}
    	
    	for (ISASTTarget target: handler.getTargets())
    	{
    		addTarget(target);
    	}
    }

    /**
     * Add target
     * @param target to add
     */
    private void addTarget (ISASTTarget target){
        if (target != null)
        {
            getScanManager().addScanTarget(target);
            m_hasTargets = true;
        }
    }

    @Override
	public boolean execute(ProgressIndicator progressIndicator) throws IOException, AppScanException {
        processProject(m_project);

        // only prepare if targets were found
        if (!progressIndicator.isCanceled() && m_hasTargets) {
            
            //Build IRX file
            progressIndicator.setText(Messages.getMessage("preparing.ir")); //$NON-NLS-1$
            // The base constructor creates an IntelliJProgress, which this cast relies on.
            IntelliJProgress progress = (IntelliJProgress)getProgress();
    		progress.setProgressIndicator(progressIndicator);
    		
    		try {
    			// getScanProperties derives both values from the save file: /w/out/app.irx gives
    			// ScanName "app" and irxDir "/w/out".
    			getScanManager().prepare(getProgress(), getScanProperties());
    		} catch (AppScanException e) {
    			getProgress().setStatus(new Message(2, Messages.getMessage("transform.failed")));
    			return false;
    		}
    		
    		//Show completed successfully message
    		getProgress().setStatus(new Message(0, Messages.getMessage("ir.gen.success", getScanFile()))); //$NON-NLS-1$
    		return true;
        }
        // Reached when the task was cancelled or no targets were found; AnalysisTask then skips
        // submission.
        return false;
    }
    
}

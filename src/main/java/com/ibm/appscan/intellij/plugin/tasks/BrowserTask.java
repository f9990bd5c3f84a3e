/*
 * Generates a server report for a scope and id, polls its status once a second, downloads it to a
 * local file and opens it in a browser view. run replaces the base class flow, including its call
 * to execute and its notifications. Errors are shown here as an error notification, while
 * cancellation or a failed authentication check ends silently.
 */
package com.ibm.appscan.intellij.plugin.tasks;

import com.ibm.appscan.intellij.plugin.Activator;
import com.ibm.appscan.intellij.plugin.Messages;
import com.ibm.appscan.intellij.plugin.results.BrowserViewer;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.io.IOException;

/**
 * Task to load the issue browser
 */
public class BrowserTask extends StaticAnalyzerTask {
	
	/**
	 * Destination of the downloaded report and the file the viewer later opens.
	 */
	private File m_resultsFile;
	private String m_id;
	private String m_scope;
	
	public BrowserTask(Project project, File resultsFile, String id, String scope) {
		super(project, Messages.getMessage("getting.security.issues"), false); //$NON-NLS-1$

		m_resultsFile = resultsFile;
		m_id = id;
		m_scope = scope;
	}

	@Override
	protected boolean execute(ProgressIndicator progressIndicator) throws Exception {
		return false;
	}

	@Override
	public void run(ProgressIndicator progressIndicator) {
		
		// Return if not authenticated
		if (!isAuthenticated())
			return;
		
		try
		{
			// Generate the Report ID
			String rid = null;
			// A null report ID becomes an IOException so it reaches the same error notification as
			// other IOExceptions.
			rid = Activator.getScanManagerClient(m_project).getReportManager().generateReport(m_scope, m_id);
			if (rid == null)
				throw new IOException(Messages.getMessage("err.generating.report")); //$NON-NLS-1$
	        
	        int progress = 0;
	        int worked = 0;

	        // Get the status
	        while (worked < 100)
	        {
	        	// Check for cancel
		    	if (progressIndicator.isCanceled())
		    		return;
	    		    	
				progress = Activator.getScanManagerClient(m_project).getReportManager().getReportStatus(rid);

				// A status of -1 marks a failed report; other values are read as a percentage,
				// e.g. 45 sets the fraction to 0.45, and any value of 100 or more ends the loop.
				if (progress == -1)
					throw new IOException (Messages.getMessage("error.generating.issues")); //$NON-NLS-1$
		    	
		    	// Update the progress (a fraction from 0 to 1) and wait a second before asking again
				progressIndicator.setFraction(progress / 100.0);
				worked = progress;
				// Skipping the pause after the final poll lets the download start at once.
				if (worked < 100)
					Thread.sleep(1000);
	        }				       
	        
	        // Get the results
	        Activator.getScanManagerClient(m_project).getReportManager().downloadReport(rid, m_resultsFile);			
		}
		catch (IOException e){
			progressIndicator.stop();
			
			// Show error 
			showNotification(
					new Notification(Messages.getMessage("dialog.title"), 
							Messages.getMessage("problems.occurred.static.analyzer"), 
							e.getLocalizedMessage(), 
							NotificationType.ERROR));			
			return;
		}	
		catch (InterruptedException e) {
			progressIndicator.stop();
			// Restores the interrupt flag that sleep cleared, so code further up the stack can
			// still see it.
			Thread.currentThread().interrupt();
			return;
		}
				 
        // Display browser view
		BrowserViewer viewer = new BrowserViewer(m_resultsFile);		
		viewer.display();
	}
	
	private boolean isAuthenticated() {
		// A one-element array lets the anonymous Runnable set the result; invokeAndWait blocks
		// until the check has run, and an IOException counts as not authenticated.
		final boolean[] isAuthenticated = new boolean[1];
				
		ApplicationManager.getApplication().invokeAndWait(new Runnable() {
			@Override
			public void run() {
				try {
					isAuthenticated[0] = Activator.getScanManagerClient(m_project).isAuthenticated();
				} catch (IOException e) {
					isAuthenticated[0] = false;
				}
			}
		}, ModalityState.defaultModalityState());
		
		return isAuthenticated[0];
	}
}

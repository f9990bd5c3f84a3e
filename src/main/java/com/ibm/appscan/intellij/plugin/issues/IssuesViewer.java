/*
 * Lets the user pick one of the scan manager's applications and then opens that application's
 * issues through a background browser task. actionPerformed stores the event's project, and
 * selectAppIssues uses it to reach the scan manager client twice: once for the application list
 * and once for the scans directory. The selection dialog runs on the UI thread through
 * invokeAndWait, and the chosen application comes back through a one-element array before the task
 * is started. IOExceptions are logged rather than passed on.
 */
package com.ibm.appscan.intellij.plugin.issues;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.intellij.plugin.Activator;
import com.ibm.appscan.intellij.plugin.IPluginConstants;
import com.ibm.appscan.intellij.plugin.Messages;
import com.ibm.appscan.intellij.plugin.dialogs.AppAssociationDialog;
import com.ibm.appscan.intellij.plugin.dialogs.BaseDialog;
import com.ibm.appscan.intellij.plugin.tasks.BrowserTask;
import com.ibm.appscan.intellij.plugin.utils.IntelliJPluginUtil;
import com.ibm.appscan.scans.client.Application;
import com.ibm.appscan.scans.client.ApplicationManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JOptionPane;

public class IssuesViewer extends AnAction implements IPluginConstants{
	private Project m_project;
	
	@Override
	public void actionPerformed(AnActionEvent event) {
		           
		// This must be set before selectAppIssues runs, because it reads m_project to find the
		// scan manager client.
		m_project = (Project)event.getData(PlatformDataKeys.PROJECT);
        
		try {
			selectAppIssues();
		} catch (IOException e) {
			CommonCore.getLogManager().log(new Message(e));;
		}
    } 
	
	private void selectAppIssues() throws IOException{
		
		try {
			ApplicationManager aMgr = Activator.getScanManagerClient(m_project).getAppManager();
			final List<Application> apps = aMgr.getApplications();
			// A one-element array lets the anonymous Runnable, which can only capture final
			// locals, hand the choice back. It stays null when the list is empty, the dialog is
			// cancelled or the name does not resolve.
			final Application[] app =  new Application[1];
			final Runnable runnable = new Runnable(){
				public void run(){
					String errorMessage = null;
	    			String defaultName = null;
	    			// With no applications, only an error dialog is shown and no task is started.
	    			if(apps.isEmpty()) {	    		
	            		JOptionPane.showMessageDialog(null, Messages.getMessage("app.selection.error.message"), 
	            				Messages.getMessage("app.association.error.title"), JOptionPane.ERROR_MESSAGE);
	            	}
	            	else{
	            		BaseDialog appAsocDialog = new AppAssociationDialog(Messages.getMessage("app.selection.title"),
	                           Messages.getMessage("app.issues.selection.message"), errorMessage, apps, defaultName);
	            		 	            		
		    			int selAction = appAsocDialog.showConfirmDialog();
		    			    			
	            		if(selAction == JOptionPane.OK_OPTION){
	            			List<char[]> appName =  appAsocDialog.okPressed();
	            			// A name is accepted only when exactly one non-null entry is returned.
	            			if (appName != null && appName.size() == 1 && appName.get(0) != null){
	            				app[0] = IntelliJPluginUtil.getApplication(new String(appName.get(0)), apps);
	            			}
	            		}
	            	}
				}
			};
					
			// invokeAndWait blocks until the dialog closes, so app[0] is read only after the user
			// has chosen.
			com.intellij.openapi.application.ApplicationManager.getApplication().invokeAndWait(runnable,ModalityState.defaultModalityState());			
	
			if (app[0] != null){
				String label = app[0].getLabel();
				String id = app[0].getId();
				File scansDir = Activator.getScanManagerClient(m_project).getDirectory();
				// The output lives under the scans directory as "<label>-Issues", so an
				// application labelled Payroll uses "Payroll-Issues".
				BrowserTask task = new BrowserTask(m_project,new File(scansDir, label + "-Issues"), id, "Application");
				ProgressManager.getInstance().run(task);
			}
		} catch (IOException e) {
			CommonCore.getLogManager().log(new Message(e));;	
		}
	}
}

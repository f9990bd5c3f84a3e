/*
 * Reacts to hyperlink clicks in scan-completion notifications. The constructor stores the project
 * and scan instance. When a link is activated, the listener builds the path of that scan's issues
 * file and runs a BrowserTask for it through the ProgressManager.
 */
package com.ibm.appscan.intellij.plugin.event;

import com.ibm.appscan.intellij.plugin.IPluginConstants;
import com.ibm.appscan.intellij.plugin.Messages;
import com.ibm.appscan.intellij.plugin.tasks.BrowserTask;
import com.ibm.appscan.scans.client.ScanInstance;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationListener;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;

import java.io.File;

import javax.swing.event.HyperlinkEvent;

/**
 * A class that listens to the hyper link inside the scan completed notification.
 *
 */
public class ScanManagerEventNotificationListener extends NotificationListener.Adapter 
	implements IPluginConstants {
	
	private Project m_project; 
	private ScanInstance m_scanInstance;
	   
	/**
	 * @param project
	 * @param scanInstance
	 */
	public ScanManagerEventNotificationListener(Project project, ScanInstance scanInstance) {
		m_project=project;
		m_scanInstance=scanInstance;
	}
			
	@Override
	protected void hyperlinkActivated(Notification notification, HyperlinkEvent hyperlinkEvent) {
		File resultsFile;		
		// Only notifications whose content contains the localized issues text start the task.
		// Links in any other notification are ignored.
		if (notification.getContent().contains(Messages.getMessage("notification.complete.scan.issues"))) {
			// The file sits in the scan's directory and is named from the scan name, so a scan
			// named "MyScan" gives "MyScan-Issues".
			resultsFile = new File(m_scanInstance.getDirectory(), m_scanInstance.getName() + "-Issues");	//$NON-NLS-1$
	    	BrowserTask browserTask = new BrowserTask(m_project, resultsFile, m_scanInstance.getScanId(), "Scan"); //$NON-NLS-1$
			ProgressManager.getInstance().run(browserTask);		
		}
	}
}

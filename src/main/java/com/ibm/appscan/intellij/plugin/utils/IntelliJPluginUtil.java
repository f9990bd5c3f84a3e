/*
 * Holds plugin-wide helpers: a check for the ONPREM system property, a lookup of an application by
 * its label, and warning and error notifications. The notifications go to the project last passed
 * to getInstance, so getInstance must be called before displayWarning or displayError.
 */
package com.ibm.appscan.intellij.plugin.utils;

import com.ibm.appscan.intellij.plugin.Messages;
import com.ibm.appscan.scans.client.Application;
import com.intellij.openapi.project.Project;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

/**
 * Utility methods for the plugin.
 */
public class IntelliJPluginUtil
{
	public static final String ONPREM = "ONPREM";
	
	private static IntelliJPluginUtil m_instance = null;
	private static Project m_project;

	/*
	 * True when the ONPREM system property is set.
	 */
	public static boolean isLocal() {
		return null != System.getProperty(ONPREM) ;
	}
	/**
	 * Creates the single instance lazily but overwrites the shared project on every call, so later
	 * notifications go to the most recent caller's project.
	 */
	public static IntelliJPluginUtil getInstance(final Project project) {
		m_project = project;
		
		if (m_instance == null) { 
			m_instance = new IntelliJPluginUtil();
		}
		
		return m_instance; 
	}
	
	protected void displayWarning(String message)
	{
		// The localized dialog title is used as both the notification group id and the title.
		NotificationUtil.showWarning(m_project, Messages.getMessage("dialog.title"), Messages.getMessage("dialog.title"), message, null);
	}


	protected void displayError(String message)
	{
		NotificationUtil.showError(m_project, Messages.getMessage("dialog.title"), Messages.getMessage("dialog.title"), message, null);
	}
	

	public static @Nullable Application getApplication(String appName, Collection<Application> apps)
	{
		// Returns the first application whose label equals appName, or null if none matches or
		// apps is empty; appName must not be null.
		for (Application application : apps) {
			if (appName.equals(application.getLabel())) {
				return application;
			}
		}
		return null;
	}
}

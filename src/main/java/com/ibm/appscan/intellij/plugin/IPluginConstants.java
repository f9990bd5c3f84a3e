package com.ibm.appscan.intellij.plugin;

/**
 * Shared constants for issue file naming and issue filter scope facets.
 */
public interface IPluginConstants 
{
	/**
	 * the postfix for the the Application based reports database files
	 */
	public static final String ISSUES_FILE = "-Issues";
	/**
	 * Specifies the Scope facets to be used in the issue filters
	 */
	public static final String SCOPE_SCAN= "Scan";
	public static final String SCOPE_APP = "Application";
	
}

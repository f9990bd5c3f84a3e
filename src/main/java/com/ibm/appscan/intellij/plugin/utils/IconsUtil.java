/*
 * Loads the plugin's icon images once, as interface constants, through IconLoader from classpath
 * resources, so any class can use them without an instance.
 */
package com.ibm.appscan.intellij.plugin.utils;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public interface IconsUtil
{
	 /**
	  * Each path begins with a slash, so it resolves from the classpath root.
	  */
	 Icon APPSCAN_LOGO_16 = IconLoader.getIcon("/AppScan_16.gif");  
	 Icon APPSCAN_LOGO_40 = IconLoader.getIcon("/AppScan_40.gif");
	 Icon FILE = IconLoader.getIcon("/file.gif");
	 Icon OPEN_SCAN_ISSUES = IconLoader.getIcon("/openfile.gif");
	 Icon OPEN_ISSUES_GRAY = IconLoader.getIcon("/openfile_gray.gif");
	 Icon OPEN_APP_ISSUES = IconLoader.getIcon("/openreport.gif");
	 Icon REPORT_EDITOR = IconLoader.getIcon("/reporteditor.gif");
}

/*
 * Shows an HTML report file by opening the plugin's HTML report view on the active workbench page
 * and loading the file into it as a file URL.
 */
package com.ibm.appscan.eclipse.plugin.results;

import com.ibm.appscan.eclipse.plugin.views.HTMLReportView;

import java.io.File;

import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings("nls")
public class HTMLResultsViewer implements IResultsViewer {

	private static final String VIEW_ID = "com.ibm.appscan.eclipse.plugin.views.HTMLReportView";
	
	private File m_file;
	
	public HTMLResultsViewer(File html) {
		m_file = html;
	}
	
	/**
	 * Returns false only when the view can't be created; if the path isn't a regular file, nothing
	 * is opened and true is returned.
	 */
	public boolean display() {
		//If the file exists, open it.
		if (m_file.isFile()) {
			try {
				HTMLReportView view = (HTMLReportView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(VIEW_ID);
				view.loadUrl("file://" + m_file.getAbsolutePath());
			} catch (PartInitException e) {
				return false;
			}
		}
		return true;
	}
}

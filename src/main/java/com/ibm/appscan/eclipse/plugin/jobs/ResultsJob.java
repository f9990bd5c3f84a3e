package com.ibm.appscan.eclipse.plugin.jobs;

import com.ibm.appscan.eclipse.plugin.Messages;
import com.ibm.appscan.eclipse.plugin.results.HTMLResultsViewer;
import com.ibm.appscan.eclipse.plugin.results.IResultsViewer;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;

/**
 * A Job to display the results of a static analyzer scan.
 * 
 * 
 */
public class ResultsJob extends UIJob {
	private static String	HTML	    = "html";		//$NON-NLS-1$
	private IResultsViewer	m_viewer;

	/**
	 * Create a ResultsJob based on the scan file.
	 * 
	 * @param jobDisplay
	 * @param name
	 * @param resultFile
	 */
	public ResultsJob(Display jobDisplay, String name, File resultFile) {
		super(jobDisplay, name);
		// The viewer is chosen once, when the job is created; later changes to the file are not
		// picked up.
		m_viewer = getViewer(resultFile);
	}

	/**
	 * Open the result in a viewer.
	 * 
	 * @return an OK status if the results were successfully displayed
	 *         otherwise an error status.
	 */
	public IStatus runInUIThread(IProgressMonitor monitor) {
		if (displayReport())
			return Status.OK_STATUS;
		else
			return new Status(Status.ERROR, "com.ibm.appscan.eclipse.plugin", //$NON-NLS-1$
					Messages.getMessage("err.display.report")); //$NON-NLS-1$
	}

	/**
	 * Launch the results report viewer.
	 * 
	 * @return Whether the viewer was able to show the results.
	 */
	public boolean displayReport() {
		// A null viewer, from a null or non-html file, makes runInUIThread return an error status.
		if (m_viewer != null)
			return m_viewer.display();
		else
			return false;
	}

	private IResultsViewer getViewer(File result) {
		// Matches any name ending in html, e.g. report.html.
		if (result != null && result.getName().endsWith(HTML))
			return new HTMLResultsViewer(result);
		else
			return null;
	}
}

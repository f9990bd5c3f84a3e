/*
 * Asks for an HTML report file and schedules a ResultsJob on the display to show it as static
 * analyzer results; if the file dialog is cancelled, nothing is scheduled.
 */
package com.ibm.appscan.eclipse.plugin.handlers;

import com.ibm.appscan.eclipse.plugin.Messages;
import com.ibm.appscan.eclipse.plugin.jobs.ResultsJob;

import java.io.File;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.progress.UIJob;

public class OpenReportHandler extends AbstractHandler {
	
	/**
	 * Filter pattern for the file dialog, so it lists only files ending in .html.
	 */
	private static String[] EXTENSIONS = new String[]{"*.html"}; //$NON-NLS-1$
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		FileDialog openDialog = new FileDialog(HandlerUtil.getActiveShell(event), SWT.OPEN);
		openDialog.setFilterExtensions(EXTENSIONS);
		String path = openDialog.open();
		if (path != null) {
			UIJob job = new ResultsJob(Display.getDefault(), Messages.getMessage("static.analyzer.results"), new File(path)); //$NON-NLS-1$
			job.setUser(true);
			job.schedule();
		}
		
		// required by framework
		return null;
	}
}

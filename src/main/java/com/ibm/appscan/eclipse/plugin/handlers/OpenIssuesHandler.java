/*
 * Lets the user pick an application from the scan service and then opens that application's
 * issues. A background user job fetches the application list off the UI thread. It then blocks on
 * a synchronous UI-thread call that either reports an empty list or shows a selection dialog. The
 * chosen application comes back through a one-element array and, if one was chosen, goes to
 * OpenHelper with its label and id. An IOException from the fetch is passed to the plugin's
 * handler, and the job ends with cancel status.
 */
package com.ibm.appscan.eclipse.plugin.handlers;

import com.ibm.appscan.eclipse.plugin.Activator;
import com.ibm.appscan.eclipse.plugin.Messages;
import com.ibm.appscan.eclipse.plugin.dialogs.AssociateAppDialog;
import com.ibm.appscan.eclipse.plugin.utils.OpenHelper;
import com.ibm.appscan.scans.client.Application;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

public class OpenIssuesHandler extends AbstractHandler implements IHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Job job = new Job(Messages.getMessage("job.get.apps")) { //$NON-NLS-1$
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					final List<Application> apps = Activator.getDefault().getScanManagerClient().getAppManager().getApplications();
					final Display display = Display.getDefault();
					// A one-element array lets the anonymous Runnable hand back its choice, since
					// it can only capture effectively final locals; it stays null on an empty list
					// or a cancelled dialog.
					final Application[] app = new Application[1];
					
					// Cancellation is checked only once, after the fetch returns, so a cancel
					// during the dialog is not seen here.
					if (monitor.isCanceled())
						return Status.CANCEL_STATUS;
					
					// syncExec blocks this job thread until the Runnable finishes, so app[0] is
					// already set when the check below reads it.
					display.syncExec(new Runnable() {
						@Override
						public void run() {
							if (apps.isEmpty()) {
								MessageDialog.openError(display.getActiveShell(), Messages.getMessage("err.title"), Messages.getMessage("err.empty.apps")); //$NON-NLS-1$ //$NON-NLS-2$
							}
							else {
								AssociateAppDialog dialog = new AssociateAppDialog(display.getActiveShell(), apps);
								dialog.setTextString(Messages.getMessage("label.select.app")); //$NON-NLS-1$
								dialog.setTitleString(Messages.getMessage("label.select.app.title")); //$NON-NLS-1$
								if (dialog.open() == Window.OK)
									app[0] = dialog.getApp();
							}
						}
					});
					
					if (app[0] != null)
						OpenHelper.openAppIssues(app[0].getLabel(), app[0].getId());
					
					return Status.OK_STATUS;
				} catch (IOException e) {
					Activator.getDefault().handle(e);
					return Status.CANCEL_STATUS;
				}
			}
		};
		job.setUser(true);
		job.schedule();
			
		// required by framework
		return new Object();
	}
}

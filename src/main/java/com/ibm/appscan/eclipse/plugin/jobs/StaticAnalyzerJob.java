package com.ibm.appscan.eclipse.plugin.jobs;

import com.hcl.appscan.sdk.logging.IProgress;
import com.hcl.appscan.sdk.logging.Message;
import com.hcl.appscan.sdk.scan.IScanManager;
import com.hcl.appscan.sdk.scanners.sast.SASTScanManager;
import com.ibm.appscan.common.utils.WebServiceUtil;
import com.ibm.appscan.eclipse.plugin.Activator;
import com.ibm.appscan.eclipse.plugin.Messages;
import com.ibm.appscan.eclipse.plugin.managers.EclipseProgress;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.IProgressConstants;

/**
 * 
 * This class is a wrapper started when running the static analyzer.
 * 
 * 
 * 
 */
public abstract class StaticAnalyzerJob extends Job {
	private static String EXTENSION = "*.irx"; //$NON-NLS-1$
	protected Thread m_cancelThread = null;
	protected List<IResource> m_items = null;
	private File m_scanManagerFile = null;
	protected IScanManager m_scanManager = null;
	protected IProgress m_progress = null;
	private boolean m_suppressDialog = false;
	protected boolean m_needBuild = false;
	
	/**
	 * Class use to poll for a cancellation request.
	 * 
	 * 
	 */
	protected class CancellationPoll implements Runnable {
		private IProgressMonitor m_monitor;
		private boolean m_finished = false;

		/**
		 * constructor - simple;
		 * 
		 * @param monitor
		 *            The progress monitor to poll for cancel messages.
		 */
		public CancellationPoll(IProgressMonitor monitor) {
			m_monitor = monitor;
		}

		/**
		 * Poll for cancel messages until the monitor is canceled or the user
		 * explicitly sets the cancel flag.
		 */
		public void run() {
			try {
				// Checks every 500 ms. Stops when the monitor is cancelled, setFinished(true) is
				// called, or the thread is interrupted.
				while (!m_monitor.isCanceled() && !m_finished) {
					Thread.sleep(500);
				}
			} catch (InterruptedException e) {
				// We are only waiting so do nothing.
			}
			m_finished = true;
		}

		/**
		 * set to whether or not the polling should be stoped.
		 * 
		 * @param isFinished
		 *            true to stop polling otherwise false.
		 * */
		protected void setFinished(boolean isFinished) {
			m_finished = isFinished;
		}

		/**
		 * Return true if the poll should be stopped, otherwise return false.
		 * 
		 * @return true to stop polling otherwise false.
		 */
		protected boolean isFinished() {
			return m_finished;
		}
	}

	/**
	 * constructor - simple;
	 * @param items
	 *            the resources to analyze
	 */
	public StaticAnalyzerJob(List<IResource> items) {
		super(Messages.getMessage("running.sa")); //$NON-NLS-1$
		// Keeps the finished job in the progress view so its status and result action stay
		// reachable.
		setProperty(IProgressConstants.KEEP_PROPERTY, Boolean.TRUE);
		m_items = items;
		m_progress = new EclipseProgress();
	}
	
	public List<IResource> getItems()
	{
		return m_items;
	}

	public IScanManager getScanManager() {
		return m_scanManager;
	}

	public void setScanManager(IScanManager manager) {
		m_scanManager = manager;
	}

	public IProgress getProgress() {
		return m_progress;
	}

	public void setProgress(IProgress progress) {
		m_progress = progress;
	}

	public File getScanManagerFile() {
		return m_scanManagerFile;
	}
	
	public void setScanManagerFile(File nFile)
	{
		m_scanManagerFile = nFile;
	}

	/**
	 * Compares the the given family parameter to see if this job is a member of
	 * the family.
	 * 
	 * @param family
	 *            the family to compare with
	 * @return true if this job is a member of the specified family otherwise
	 *         false.
	 */
	public boolean belongsTo(Object family) {
		// Lets callers find, join or cancel all static analyzer jobs through the family
		// StaticAnalyzerJob.class.
		if (family.equals(StaticAnalyzerJob.class))
			return true;
		else
			return false;
	}

	public void initScanManager(String path) {
		m_scanManagerFile = new File(path);
	}

	/**
	 * set the save location.
	 * 
	 * @param shell
	 * @return true if the save location was selected.
	 */
	public boolean setSaveLocation(Shell shell) {
		FileDialog saveDialog = new FileDialog(shell, SWT.SAVE);
		saveDialog.setFilterExtensions(new String[] { EXTENSION });
		// Requires at least one item; the first item's name is the default file name.
		saveDialog.setFileName(m_items.get(0).getName());
		saveDialog.setOverwrite(true);
		String path = saveDialog.open();
		if (path != null) {
			if (WebServiceUtil.isValidFilename(new File(path).getName())) {
				initScanManager(path);
				return true;
			} else {
				MessageDialog.openError(shell, Messages
						.getMessage("dialog.title"), Messages //$NON-NLS-1$
						.getMessage("invalid.file.name")); //$NON-NLS-1$
				// An invalid name shows an error and asks again until a valid name is chosen or
				// the dialog is cancelled.
				return setSaveLocation(shell);
			}
		} else
			return false;
	}

	/**
	 * Specify whether to show a message dialog at job completion
	 * 
	 * @param suppress
	 *            true to suppress, false to show (default)
	 */
	public void setSuppressDialog(boolean suppress) {
		m_suppressDialog = suppress;
	}

	public void setNeedBuild(boolean needBuild) {
		m_needBuild = needBuild;
	}

	/**
	 * Return whether showing UI elements is enabled. This method will return
	 * true for all cases other than when one of the passed parameters has been
	 * used to disable showing UI elements.
	 * 
	 * @return true if it is appropriate to show UI elements.
	 */
	protected boolean showUI() {
		// By default the report job should show the UI so initialize the
		// variable to true
		Boolean showDialog = (Boolean) getProperty(IProgressConstants.PROPERTY_IN_DIALOG);
		// A job with no PROPERTY_IN_DIALOG is treated as shown in a dialog.
		if (showDialog == null)
			showDialog = new Boolean(true);
		if (showDialog && !m_suppressDialog)
			return true;
		else
			return false;
	}

	/**
	 * Runs all relevant static analyzer jobs.
	 * 
	 * @param monitor
	 *            the monitor to do work on
	 * @return whether or not the job succeeded
	 * @throws Exception
	 *             unexpected exception
	 */
	protected abstract boolean execute(IProgressMonitor monitor)
			throws Exception;

	/**
	 * Runs the standard Static Analyzer Job and displays the results of the
	 * execute method.
	 * 
	 * @param monitor
	 *            the progress monitor
	 * @return an informative status
	 */
	protected IStatus run(IProgressMonitor monitor) {
		boolean result = false;
		CancellationPoll cancellationPoll = new CancellationPoll(monitor);
		// The poll thread runs beside execute and is stopped by setFinished, or by interrupt when
		// execute throws or the job is cancelled.
		m_cancelThread = new Thread(cancellationPoll);
		m_cancelThread.start();
		// Maybe we want to use worked(n) when we know how many targets we have.
		monitor.beginTask(Messages.getMessage("running.sa"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
		try {
			// The scan file must be set before scheduling, through setSaveLocation,
			// initScanManager or setScanManagerFile. A relative path is resolved against the scan
			// manager client's directory.
			if(!m_scanManagerFile.isAbsolute())
			{
				m_scanManagerFile = new File(Activator.getDefault().getScanManagerClient().getDirectory(), m_scanManagerFile.getPath());
			}
			
			// Creates the scan directory before the SDK scan manager is bound to it.
			m_scanManagerFile.getParentFile().mkdirs();
			m_scanManager = new SASTScanManager(m_scanManagerFile.getParent().toString()) ;
			result = execute(monitor);
		} catch (Exception e) {
			m_cancelThread.interrupt();
			Message message = new Message(Message.ERROR, Messages.getMessage(
					"static.analyzer.exception", e.getLocalizedMessage())); //$NON-NLS-1$
			m_progress.setStatus(message, e);
			IStatus status = new Status(IStatus.ERROR,"com.ibm.appscan.eclipse.plugin", IStatus.ERROR, e //$NON-NLS-1$
					.getLocalizedMessage(), e);
			return status;
		}
		cancellationPoll.setFinished(true);

		// Cancellation takes precedence over the execute result.
		if (monitor.isCanceled()) {
			return cancelJob();
		}
		monitor.done();
		Message message = null;
		IStatus status = null;
		// A false result is a WARNING, not an error, and names the scan directory.
		if (!result) {
			status = new Status(IStatus.WARNING, "com.ibm.appscan.eclipse.plugin", //$NON-NLS-1$
					IStatus.WARNING, Messages.getMessage(
							"problems.occurred.static.analyzer", //$NON-NLS-1$
							m_scanManagerFile.getParent()), null);
			message = new Message(Message.WARNING, Messages.getMessage(
					"problems.occurred.static.analyzer", //$NON-NLS-1$
					m_scanManagerFile.getParent()));
		} else {
			message = new Message(Message.INFO, Messages
					.getMessage("static.analyzer.success")); //$NON-NLS-1$
			status = Status.OK_STATUS;
		}
		m_progress.setStatus(message);
		return status;
	}

	/**
	 * Logs the job cancel and returns an appropriate status.
	 * 
	 * @return the status corresponding to a cancel action
	 */
	private IStatus cancelJob() {
		m_cancelThread.interrupt();
		m_progress.setStatus(new Message(Message.INFO, Messages
				.getMessage("static.analyzer.cancelled"))); //$NON-NLS-1$
		return Status.CANCEL_STATUS;
	}

	/**
	 * Get the properties used by the SDK for the scanManager.
	 * 
	 * @return a map of properties
	 */
	protected Map<String, String> getScanProperties() {
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("ScanName", getScanName()); //$NON-NLS-1$
		// For /ws/scans/app.irx this gives ScanName app and irxDir /ws/scans.
		properties.put("irxDir", m_scanManagerFile.getParent()); //$NON-NLS-1$
		return properties;
	}

	/**
	 * Get the scan name from the file name.
	 * 
	 * @return the name of the scan
	 */
	private String getScanName() {
		// Drops the text from the last dot onward, e.g. my.app.irx gives my.app.
		return m_scanManagerFile.getName().substring(0,
				m_scanManagerFile.getName().lastIndexOf('.'));
	}
}

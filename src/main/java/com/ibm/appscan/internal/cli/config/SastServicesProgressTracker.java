/*
 * Sends a periodic progress status from a background thread until the work completes. The
 * constructor starts the thread. Each tick reports the current percentage through setStatus to the
 * ProgressAdapter, and setComplete stops the thread. Status reset and cancel checks are also
 * delegated to that adapter.
 */
package com.ibm.appscan.internal.cli.config;

import com.ibm.appscan.cli.common.ProgressAdapter;
import com.ibm.appscan.cli.config.Messages;
import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.ProgressTracker;
import com.ibm.appscan.common.utils.SystemUtil;

/**
 * Progress tracker for IRGen and packaging. Reports the progress periodically until the
 * tracker is completed.
 *
 */
public class SastServicesProgressTracker extends ProgressTracker implements IProgress {
	/**
	 * The interval is taken in seconds and converted to milliseconds once, at class load; for
	 * example, 5 becomes 5000.
	 */
	private static final int SLEEP_INTERVAL = SystemUtil.getUpdateServerInterval()*1000;
	private Thread m_thread = null;
	/**
	 * Set before the interrupt, so the worker can tell a stop request from any other interruption.
	 */
	private transient boolean m_stop = false;
	private ProgressAdapter progressAdapter = new ProgressAdapter();
	
	public SastServicesProgressTracker() {
		super(0);
		beginLongProcess();
	}

	
	@Override
	public void setStatus(Message status) {
		progressAdapter.setStatus(status);
	}
	
	public void resetStatus()
	{
		progressAdapter.resetStatus();
	}
	
	public boolean isCanceled()
	{
		return progressAdapter.isCanceled();
	}

	/**
	 * Synchronized with endLongProcess. The null check keeps a second thread from starting until
	 * the current one has been ended.
	 */
	public synchronized void beginLongProcess() {
		if (m_thread == null) {
			m_stop = false;
			
			m_thread = new Thread(new Runnable() {
				public void run() {
					// Send status update periodically
					while (true) {
						try {
							Thread.sleep(SLEEP_INTERVAL);
							
							// Produces text such as PROCESSED followed by " (40%)".
							setStatus(new Message(Message.INFO, Messages.PROCESSED + " (" + getPercentComplete() + "%)")); //$NON-NLS-1$ //$NON-NLS-2$
						} catch (InterruptedException e){
							// An interrupt without a stop request is ignored, and the loop sleeps
							// again.
							if (m_stop)
								return;
						} catch (Exception e){
							// Any exception here should be reported, but otherwise ignored
							setStatus(new Message(Message.ERROR, "Unexpected exception occurred: " + e.toString())); //$NON-NLS-1$
						}
					}
				}
			});
			
			m_thread.start();
		}
	}
	
	/**
	 * Clearing m_thread lets a later beginLongProcess start a new reporter.
	 */
	public synchronized void endLongProcess() {
		if (m_thread != null){
			m_stop = true;
			m_thread.interrupt();
			m_thread = null;
		}
	}
	
	/**
	 * The tracker is marked complete first, and then the status thread is stopped.
	 */
	@Override
	public void setComplete() {
		super.setComplete();
		endLongProcess();
	}
}

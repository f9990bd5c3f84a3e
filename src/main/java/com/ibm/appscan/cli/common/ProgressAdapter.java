/*
 * Reports progress by writing each status message to the CLI log and console, and also to the
 * scan's own log when a scan was given.
 */
package com.ibm.appscan.cli.common;

import com.ibm.appscan.cli.common.model.IConsole;
import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.logging.ILogManager;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.IScan;

public class ProgressAdapter implements IProgress {

	private IScan m_scan = null;
	private ILogManager m_logManager = null;
	private IConsole m_console = null;

	public ProgressAdapter()
	{
		this(null);
	}
	
	public ProgressAdapter(IScan scan)
	{
		m_logManager = CommonCLICore.getLogManager();
		m_console = CommonCLICore.getIOConsole();
		m_scan = scan;
	}
	
	@Override
	public void setStatus(Message status) {
		if (m_scan != null)
		{
			m_scan.getLogManager().log(status);
		}
		
		m_logManager.log(status);
		m_console.println(status);
	}

	@Override
	public void resetStatus() {
	}

	/**
	 * Never reports cancellation, so work driven by this adapter cannot be stopped through it;
	 * resetStatus does nothing.
	 */
	@Override
	public boolean isCanceled() {
		return false;
	}

}

/*
 * Minimal IProgress that only stores the last status message; it is never canceled, and
 * resetStatus keeps the stored status.
 */
package com.ibm.appscan.scans;

import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.logging.Message;

public class Progress implements IProgress {
	private Message m_status;

	@Override
	public void setStatus(Message status) {
		m_status = status;
	}

	
	@Override
	public Message getStatus() {
		return m_status;
	}

	@Override
	public void resetStatus() {}

	
	@Override
	public boolean isCanceled() {
		return false;
	}

}

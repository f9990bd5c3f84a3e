/*
 * Places one scan's log file under the logs folder of its work location and sends messages that
 * cannot be written there to the common log.
 */
package com.ibm.appscan.internal.common.model;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.common.logging.LogManager;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.model.SaveLocation;

import java.io.File;

/**
 * The log of one scan: {work location}/logs/{scan file name without extension}.log. Until the scan
 * has a save location, messages wait on the backlog.
 */
class ScanLogManager extends LogManager {
	private Scan m_scan;

	ScanLogManager(Scan scan) {
		m_scan = scan;
	}

	@Override
	public File getLogFile() {
		SaveLocation location = m_scan.getSaveLocation();
		// With no save location there is no file yet, and null is returned.
		if (location == null)
			return null;
		
		String name = location.getFile().getName();
		// Only the last extension is removed, and only when the dot is not the first character. So
		// "app.scan" gives logs/app.log, while ".scan" stays as it is and gives logs/.scan.log.
		int dot = name.lastIndexOf('.');
		if (dot > 0)
			name = name.substring(0, dot);
		
		return new File(new File(location.getWorkLocation(), IScan.LOG_DIR), name + ".log"); //$NON-NLS-1$
	}

	/**
	 * Messages that cannot go to the scan's log go to the common log.
	 */
	@Override
	protected void fallbackLog(Message msg) {
		CommonCore.getLogManager().log(msg);
	}
}

/*
 * Runs one Configurator over each target path of the active scan and returns the total number of
 * targets it reports as found.
 */
package com.ibm.appscan.cli.config.handlers;

import com.ibm.appscan.cli.common.ProgressAdapter;
import com.ibm.appscan.cli.config.Messages;
import com.ibm.appscan.cli.config.components.ScanManager;
import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.config.Configurator;

import java.io.File;
import java.util.Map;

/**
 * Discovers the scan targets under the paths to scan into the active scan.
 */
public class DiscoveryHandler {

	/**
	 * @param targets the paths to scan, each with whether only its build outputs are wanted.
	 * @return the number of targets added to the scan.
	 */
	public int discover(Map<String, Boolean> targets) {
		IScan scan = ScanManager.getInstance().getActiveScan();
		IProgress progress = new ProgressAdapter(scan);
		if (scan == null) {
			progress.setStatus(new Message(Message.WARNING, Messages.NO_SCAN_OPEN));
			return 0;
		}
		progress.setStatus(new Message(Message.INFO, Messages.JOB_DISCOVER));
		// One Configurator serves every path, so all findings go into the same scan.
		Configurator configurator = new Configurator(scan);
		int count = 0;
		for (Map.Entry<String, Boolean> target : targets.entrySet()) {
			// Boolean.TRUE.equals treats a null flag as false instead of failing on unboxing.
			int found = configurator.discover(new File(target.getKey()), Boolean.TRUE.equals(target.getValue()), progress);
			if (found > 0)
				progress.setStatus(new Message(Message.INFO, Messages.DISCOVERED_TARGET + " " + target.getKey())); //$NON-NLS-1$
			// A path that finds nothing adds 0 and shows no message: finds of 3 and 0 return 3,
			// with one message.
			count += found;
		}
		return count;
	}
}

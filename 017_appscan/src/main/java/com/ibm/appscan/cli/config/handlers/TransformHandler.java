/*
 * Runs the transform step on the active scan through a Configurator and reports the outcome on a
 * progress bound to that scan. setLogDir and setConfigDir must be called before transform for
 * their directories to reach the Configurator. transform returns 0 when the transform completes
 * and 1 when it finishes with missing dependencies, which it lists per target. It returns -1 when
 * no scan is open, the tree is already transformed, or an exception is thrown.
 */
package com.ibm.appscan.cli.config.handlers;

import com.ibm.appscan.cli.common.CommonCLICore;
import com.ibm.appscan.cli.common.ProgressAdapter;
import com.ibm.appscan.cli.config.Messages;
import com.ibm.appscan.cli.config.components.ScanManager;
import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.model.IScanTarget;
import com.ibm.appscan.config.Configurator;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TransformHandler {
	private File m_logDir = null;
	private File m_configDir = null;

	public void setLogDir(File logDir) {
		m_logDir = logDir;
	}

	public void setConfigDir(File configDir) {
		m_configDir = configDir;
	}

	public int transform() {
		int rc = -1;
		IScan scan = ScanManager.getInstance().getActiveScan();
		IProgress progress = new ProgressAdapter(scan);

		if (scan == null) {
			progress.setStatus(new Message(2, Messages.NO_SCAN_OPEN));
		} else if (ScanManager.isTreeTransformed(scan))
			progress.setStatus(new Message(2, Messages.ERR_TRANSFORMED));
		else {
			Configurator configurator = new Configurator(scan);
			configurator.setLogDir(m_logDir);
			configurator.setConfigDir(m_configDir);
			
			// Counted before and after the transform, so only the messages it logs are shown below.
			int messageCount = scan.getLogManager().getMessages().size();
			// Stays -1 until the transform returns; the catch block fills it in when the transform
			// throws, so the finally loop always has a real upper bound.
			int end = -1;
			try {
				progress.setStatus(new Message(1, Messages.JOB_GENERATE));
				boolean complete = configurator.transform(progress);
				end = scan.getLogManager().getMessages().size();
				if (complete) {
					rc = 0;
				} else {
					rc = 1;
					Map<IScanTarget, List<String>> deps = configurator.getMissingDependencies();
					Iterator<IScanTarget> iter = deps.keySet().iterator();
					while (iter.hasNext()) {
						IScanTarget target = iter.next();
						progress.setStatus(new Message(2, Messages.bind(Messages.GENERATE_MISSING_PKG, target.getPath())));
						for (String dep : deps.get(target)) {
							progress.setStatus(new Message(2, "\t" + dep));
						}
					}
				}
				// Printed for both rc 0 and rc 1; only an exception skips it.
				CommonCLICore.getIOConsole().println(Messages.GENERATE_OK);

			} catch (Exception e) {
				if (end == -1)
					end = scan.getLogManager().getMessages().size();
				progress.setStatus(new Message(e));
				rc = -1;
			} finally {
				// The transform job has completed, show added warning and error
				// messages
				if (messageCount != -1) {
					List<Message> messages = scan.getLogManager().getMessages();
					// Replays only messages logged between the two counts that have severity 2 or
					// above. For example, 5 messages before and 8 after shows entries 5 to 7.
					for (int i = messageCount; i < end; i++) {
						Message message = messages.get(i);
						if (message.getSeverity() >= 2) {
							progress.setStatus(message);
						}
					}
				}
			}
		}

		return rc;
	}
}

package com.ibm.appscan.cli.config.handlers;

import com.ibm.appscan.cli.common.CommonCLICore;
import com.ibm.appscan.cli.common.ProgressAdapter;
import com.ibm.appscan.cli.config.Messages;
import com.ibm.appscan.cli.config.components.ScanManager;
import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.model.IScanModelVisitable;
import com.ibm.appscan.common.model.IScanTarget;
import com.ibm.appscan.config.Configurator;

import java.io.File;
import java.util.List;

public class ValidateHandler {
	private ScanManager m_manager = ScanManager.getInstance();
	private IProgress m_progress = null;
	private File m_configDir = null;

	/**
	 * Validation reports on a progress bound to the active scan.
	 */
	public ValidateHandler() {
	}

	/**
	 * @param progress the progress that validation reports on; null for one bound to the active scan.
	 */
	public ValidateHandler(IProgress progress) {
		m_progress = progress;
	}

	/**
	 * @param configDir the directory of the configuration file, handed to the configurator.
	 */
	public void setConfigDir(File configDir) {
		m_configDir = configDir;
	}

	/**
	 * Returns true only when the configurator or the target's own file search reports the tree
	 * valid.
	 */
	public boolean validate() {
		boolean isValidated = false;

		IScan currentScan = m_manager.getActiveScan();
		IScanTarget currentTarget = m_manager.getActiveScanTarget();
		IProgress progress = m_progress != null ? m_progress : new ProgressAdapter(currentScan);
		try {
			if (currentScan == null) {
				progress.setStatus(new Message(Message.WARNING, Messages.NO_SCAN_OPEN));
			} else {
				Configurator configurator = null;
				// Get the tree based on which target is active
				// Check if the tree is transformed
				Object treeRoot = currentTarget;
				if (currentTarget == null) {
					treeRoot = currentScan;
				}
				// Refused when the scan has never been saved and the tree is not transformed, or
				// when there are unsaved changes.
				if ((currentScan.getSaveLocation() == null && !ScanManager.isTreeTransformed((IScanModelVisitable) treeRoot)) || currentScan.isDirty()) {
					progress.setStatus(new Message(Message.WARNING, Messages.VALIDATE_ERR_UNSAVED));
				} else if (ScanManager.isTreeTransformed(currentScan)) {
					progress.setStatus(new Message(Message.WARNING, Messages.ERR_TRANSFORMED));
				} else {
					progress.setStatus(new Message(Message.INFO, Messages.JOB_VALIDATE));
					if (currentTarget == null) {
						configurator = new Configurator(currentScan);
						configurator.setConfigDir(m_configDir);
						isValidated = configurator.validate(progress);
					} else {
						if (!currentTarget.isValid()) {
							currentTarget.findScanFiles(null);
						}
						isValidated = currentTarget.isValid();
					}
				}
				if (isValidated) {
					progress.setStatus(new Message(Message.INFO, Messages.VALIDATE_OK));
				} else {
					// The failure goes straight to the console at severity 4, not through
					// progress.
					CommonCLICore.getIOConsole().println(new Message(Message.ERROR, Messages.VALIDATE_NOT_OK));
				}
			}
		} catch (Exception e) {
			// The exception is recorded in the scan's log, where the loop in the finally block can
			// pick it up.
			currentScan.getLogManager().log(new Message(e));
		} finally {
			// The validation job has completed, show added warning and error
			// messages
			if (currentScan != null) {
				int messageCount = currentScan.getLogManager().getMessages().size();
				if (messageCount != -1) {
					List<Message> messages = currentScan.getLogManager().getMessages();
					// Starts at index 0, so warnings and errors logged before this call are
					// printed as well.
					for (int i = 0; i < messages.size(); i++) {
						Message message = messages.get(i);
						if (message.getSeverity() >= 2) {
							CommonCLICore.getIOConsole().println(message);
						}
					}
				}
			}
		}

		return isValidated;
	}
}

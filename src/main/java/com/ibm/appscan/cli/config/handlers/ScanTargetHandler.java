/*
 * Handles the scan targets of the active scan: it records targets to add, lists, removes and
 * navigates them, and prints the current position. The scan, ScanManager, console and log manager
 * are captured when the handler is constructed, so a scan opened afterwards is not seen by this
 * instance. The active scan target lives in ScanManager and is shared with other code; null there
 * means the root, whose entries are the scan's top-level targets. Every public operation except
 * getScanTargets first goes through isScanActive, which reports a warning and stops when no scan
 * is open.
 */
package com.ibm.appscan.cli.config.handlers;

import com.ibm.appscan.cli.common.CommonCLICore;
import com.ibm.appscan.cli.common.ProgressAdapter;
import com.ibm.appscan.cli.common.model.IConsole;
import com.ibm.appscan.cli.common.utils.ConsoleUtil;
import com.ibm.appscan.cli.config.Messages;
import com.ibm.appscan.cli.config.components.ScanManager;
import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.logging.ILogManager;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.model.IScanTarget;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ScanTargetHandler {

	private ILogManager m_logManager = CommonCLICore.getLogManager();
	private IConsole m_console = CommonCLICore.getIOConsole();
	private ScanManager m_manager = ScanManager.getInstance();
	/**
	 * Read once at construction; later calls on this handler keep using this value.
	 */
	private IScan m_scan = m_manager.getActiveScan();
	/**
	 * Stays null until the first successful addScanTarget, so getScanTargets can return null.
	 */
	private Map<String, Boolean> m_targets = null;
	private Message m_message;

	// Add a target
	public void addScanTarget(String path, boolean outputsOnly) {

		// Verify that we are in a scan
		if (!isScanActive()) {
			return;
		}

		IProgress progress = new ProgressAdapter(m_scan);

		File input = new File(path);
		// A missing path only produces a warning and is not recorded.
		if (!input.exists()) {
			progress.setStatus(new Message(Message.WARNING, Messages.bind(Messages.FILE_NOT_FOUND, path)));
			return;
		}

		if (m_targets == null) {
			m_targets = new HashMap<String, Boolean>();
		}

		// Only records the path and its outputs-only flag; nothing is added to the scan model
		// here. A repeated path overwrites its earlier flag.
		m_targets.put(path, outputsOnly);
	}

	public Map<String, Boolean> getScanTargets() {
		return m_targets;
	}

	// List current targets
	public void listScanTargets(boolean verbose) {

		if (!isScanActive()) {
			return;
		}

		Collection<IScanTarget> scanTargets = null;

		// Lists the active target's children, or the scan's top-level targets when at the root.
		if (m_manager.getActiveScanTarget() == null) {
			// root directory
			scanTargets = m_scan.getScanTargets();
		} else
			scanTargets = m_manager.getActiveScanTarget().getChildren();

		List<Object[]> targets = new ArrayList<Object[]>();
		Object[] headers = null;
		if (!verbose) {
			headers = new String[] { "Name", // $NON-NLS-1$
					"Type", // $NON-NLS-1$
					"Location" }; // $NON-NLS-1$
			Iterator<IScanTarget> iter = scanTargets.iterator();
			while (iter.hasNext()) {
				IScanTarget target = iter.next();
				String[] row = { target.getName(), target.getType(), target.getPath() };
				targets.add(row);
			}
		} else {
			headers = new String[] { "Name", // $NON-NLS-1$
					"Type", // $NON-NLS-1$
					"Location", // $NON-NLS-1$
					"Validated", // $NON-NLS-1$
					"Plain Directory" }; // $NON-NLS-1$
			Iterator<IScanTarget> iter = scanTargets.iterator();
			while (iter.hasNext()) {
				IScanTarget target = iter.next();
				// Verbose rows add the isValid and isDirectoryTarget results as "true" or "false"
				// strings.
				String[] row = { target.getName(), target.getType(), target.getPath(), String.valueOf(target.isValid()), String.valueOf(target.isDirectoryTarget()) };
				targets.add(row);
			}
		}

		m_console.println(ConsoleUtil.generateTable("Scan Targets", headers, targets));
	}

	// Remove a target
	public void removeScanTarget(String path) {

		if (!isScanActive()) {
			return;
		}

		// Reset the transformed flag since the set of targets changes
		m_scan.setTransformed(false);

		// Iterate through the top-level items for the model looking for the
		// target matching 'path'
		IScanTarget toRemove = null;
		// Only top-level targets are searched, by exact path equality, so a nested target is
		// reported as not found. The transformed flag is cleared before this search, so it is
		// cleared even when nothing matches.
		for (IScanTarget target : m_scan.getScanTargets()) {
			if (target.getPath().equals(path)) {

				toRemove = target;
				break;
			}
		}

		// If it wasn't found then we can let the user know before exiting
		if (toRemove == null) {
			m_message = new Message(Message.WARNING, Messages.SCAN_TARGET_NOT_FOUND);
		} else {
			// If we found it we remove it from the model and clean up the
			// targets associated with the node
			m_scan.removeScanTarget(toRemove);
			// The target is detached from the scan before it is disposed.
			toRemove.dispose(null);
			m_message = new Message(Message.INFO, Messages.SCAN_TARGET_REMOVED);
		}
		// Add message to the log manager
		m_logManager.log(m_message);
		m_console.println(m_message);

	}

	public void changeTarget(String input) {

		if (!isScanActive()) {
			return;
		}

		// Either slash returns to the root, which ScanManager stores as a null active target.
		if (input.equalsIgnoreCase("/") || input.equalsIgnoreCase("\\")) {
			m_manager.setActiveScanTarget(null); // root
		} else if (input.equalsIgnoreCase("..")) {
			IScanTarget current = m_manager.getActiveScanTarget();
			// At the root, ".." leaves the position unchanged.
			if (current != null) {
				m_manager.setActiveScanTarget(current.getParent());
			}
		} else {
			Collection<IScanTarget> targets = null;

			if (m_manager.getActiveScanTarget() == null) {
				// root directory
				targets = m_scan.getScanTargets();
			} else
				targets = m_manager.getActiveScanTarget().getChildren();

			IScanTarget destinationTarget = null;
			for (IScanTarget target : targets) {
				// Names are compared case-sensitively and only at the current level. For example,
				// input "lib" at the root finds a top-level target named lib but not one nested
				// below it.
				if (target.getName().equals(input)) {
					destinationTarget = target;
					break;
				}
			}
			if (destinationTarget == null) {
				m_message = new Message(Message.WARNING, Messages.SCAN_TARGET_NOT_FOUND);
				// Add message to the log manager
				m_logManager.log(m_message);
				m_console.println(m_message);
				return;
			}
			m_manager.setActiveScanTarget(destinationTarget);
		}
	}

	public void printWorkingTarget() {
		if (!isScanActive()) {
			return;
		}
		// This is the same singleton as m_manager, fetched again by its full name.
		com.ibm.appscan.cli.config.components.ScanManager manager = com.ibm.appscan.cli.config.components.ScanManager.getInstance();
		IScanTarget currentTarget = manager.getActiveScanTarget();
		if (currentTarget == null) {
			m_console.println("Name: /"); // root
			return;
		}
		m_console.println("Name: " + currentTarget.getName());
		m_console.println("Path: " + currentTarget.getPath());
		IScanTarget parent = currentTarget.getParent();
		if (parent != null) {
			m_console.println("Parent Target Name: " + parent.getName());
			m_console.println("Parent Target Path: " + parent.getPath());
		}
	}

	/**
	 * Logs and prints the warning as a side effect, so callers just return when it is false.
	 */
	private boolean isScanActive() {
		if (m_scan == null) {
			m_message = new Message(Message.WARNING, Messages.NO_SCAN_OPEN);
			m_logManager.log(m_message);
			m_console.println(m_message);
			return false;
		} else
			return true;
	}
}

package com.ibm.appscan.cli.config.components;

import com.ibm.appscan.cli.common.CommonCLICore;
import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.model.IScanModelVisitable;
import com.ibm.appscan.common.model.IScanTarget;
import com.ibm.appscan.common.model.ITransformable;

import java.io.IOException;

/**
 * Holds the scan that the configuration commands work on, and the target within it that is
 * current (null for the scan's root).
 */
public class ScanManager {

	private static ScanManager s_instance;

	private IScan m_scan;
	private IScanTarget m_target;

	private ScanManager() {
	}

	/**
	 * @return the one scan manager.
	 */
	public static synchronized ScanManager getInstance() {
		if (s_instance == null)
			s_instance = new ScanManager();
		return s_instance;
	}

	/**
	 * @return the active scan, or null.
	 */
	public IScan getActiveScan() {
		return m_scan;
	}

	/**
	 * Makes a scan active, with its root as the current target.
	 * 
	 * @param scan the scan, or null.
	 */
	public void setActiveScan(IScan scan) {
		m_scan = scan;
		m_target = null;
	}

	/**
	 * @return the current target, or null for the scan's root.
	 */
	public IScanTarget getActiveScanTarget() {
		return m_target;
	}

	/**
	 * @param target the current target, or null for the scan's root.
	 */
	public void setActiveScanTarget(IScanTarget target) {
		m_target = target;
	}

	/**
	 * Closes the active scan, which packs its work location into its scan file, and leaves no scan
	 * active. A failure to close is logged.
	 * 
	 * @param progress the progress to report on, or null.
	 */
	public void closeActiveScan(IProgress progress) {
		if (m_scan == null)
			return;
		try {
			m_scan.close(progress);
		} catch (IOException e) {
			CommonCLICore.getLogManager().log(new Message(e));
		}
		setActiveScan(null);
	}

	/**
	 * @param root a scan or a target.
	 * @return whether it is transformed.
	 */
	public static boolean isTreeTransformed(IScanModelVisitable root) {
		return root instanceof ITransformable && ((ITransformable) root).getState() == ITransformable.State.TRANSFORMED;
	}
}

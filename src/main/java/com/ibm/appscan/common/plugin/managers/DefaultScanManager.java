/*
 * Drives one scan tied to a scan file on disk. The constructor and openScan each build a fresh
 * scan model whose save location is that file, plus a Configurator bound to that model. Targets
 * are added either by discovery from a target file or from a strategy, and string build properties
 * are copied into each target's build info manager. generateIR saves the scan, runs the
 * configurator's transform and then closes the scan. Log and result paths are derived from the
 * scan file's name minus its extension.
 */
package com.ibm.appscan.common.plugin.managers;

import com.ibm.appscan.common.IProgress;
import com.ibm.appscan.common.error.AppScanException;
import com.ibm.appscan.common.logging.Message;
import com.ibm.appscan.common.model.IScan;
import com.ibm.appscan.common.model.IScanTarget;
import com.ibm.appscan.common.model.SaveLocation;
import com.ibm.appscan.common.model.ScanModelFactory;
import com.ibm.appscan.common.model.ScanTargetStrategy;
import com.ibm.appscan.common.plugin.Messages;
import com.ibm.appscan.common.plugin.target.ITarget;
import com.ibm.appscan.config.Configurator;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class DefaultScanManager implements IScanManager {
	
	private IScan m_scan;		// scan model
	private Configurator m_config;	// SAC configuration model
	private File m_scanFile;	// scan file
	
	public DefaultScanManager(File scanFile) {
		m_scan = ScanModelFactory.newScan();
		m_scanFile = scanFile;
		// Discovery stages Java targets into the scan's work location, so the scan gets its location first.
		m_scan.setSaveLocation(new SaveLocation(m_scanFile));
		m_config = new Configurator(m_scan);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.appscan.common.plugin.managers.IScanManager#getScanFile()
	 */
	public File getScanFile() {
		return m_scanFile;
	}

	/* (non-Javadoc)
	 * @see com.ibm.appscan.common.plugin.managers.IScanManager#getScan()
	 */
	public IScan getScan() {
		return m_scan;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.appscan.common.plugin.managers.IScanManager#getScanLogs()
	 */
	public File getScanLogs() {
		String name = m_scanFile.getName();
		// For scan file "app.irx" this gives "app_logs.zip" in the same directory; a name with no
		// dot makes lastIndexOf return -1 and substring throw.
		name = name.substring(0, name.lastIndexOf(".")) + "_logs.zip"; //$NON-NLS-1$ //$NON-NLS-2$
		return new File(m_scanFile.getParentFile(),name);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.appscan.common.plugin.managers.IScanManager#openScan()
	 */
	public void openScan() throws IOException {
		m_scan = ScanModelFactory.newScan();
		m_scan.setSaveLocation(new SaveLocation(m_scanFile));
		// Loads configuration for a new scan model and replaces both fields; the previous model is
		// not closed here.
		m_config = Configurator.load(m_scan,null);
	}

	/* (non-Javadoc)
	 * @see com.ibm.appscan.common.plugin.managers.IScanManager#closeScan()
	 */
	public void closeScan() {
		// Close failures are only written to the scan's own log manager, never rethrown to the
		// caller.
		try {
			m_scan.close(null);
		} catch (IOException e) {
			m_scan.getLogManager().log(new Message(Message.ERROR, Messages.getMessage("exception.closing.scan", e.getLocalizedMessage()))); //$NON-NLS-1$
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.appscan.common.plugin.managers.IScanManager#generateIR(com.ibm.appscan.common.IProgress)
	 */
	public boolean generateIR(IProgress progress) throws IOException, AppScanException {
		m_scan.setSaveLocation(new SaveLocation(m_scanFile));
		// Whatever transform returns is handed back only after the finally block has closed the
		// scan, and the close also runs when save or transform throws.
		try {
			m_scan.save(progress);
			return m_config.transform(progress);
		} finally {
			closeScan(); // close scan to flush scan logs
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.appscan.common.plugin.managers.IScanManager#analyzeIR()
	 */
	public boolean analyzeIR() throws IOException, AppScanException {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.appscan.common.plugin.managers.IScanManager#getScanResult()
	 */
	public File getScanResult() {
		// Results sit under the "results" folder of the work location; scan file "app.irx" gives
		// "results/app.xml".
		File resultsDir = new File(m_scan.getSaveLocation().getWorkLocation(), "results"); //$NON-NLS-1$
		return new File(resultsDir, getScanResultName());
	}
	
	private String getScanResultName() {
		return m_scanFile.getName().substring(0, m_scanFile.getName().lastIndexOf('.')) + ".xml"; //$NON-NLS-1$
	}

	@Override
	public List<Message> getScanMessages() {
		return m_scan.getLogManager().getMessages();
	}
	
	@Override
	public boolean addScanTarget(ITarget target, boolean outputsOnly) {
		File targetFile = target.getTargetFile();
		if (targetFile.exists()) {
			// discover returns a count, so any positive count means something was added; a missing
			// target file adds nothing and yields false.
			return m_config.discover(targetFile,outputsOnly,null) > 0;
		}
		return false;
	}
	
	@Override
	public boolean addScanTarget(ScanTargetStrategy strategy, Map<String, String> buildInfos) {
		IScanTarget scanTarget = m_scan.newScanTarget(strategy);
		addBuildInfos(scanTarget, buildInfos);
		return m_scan.addScanTarget(scanTarget);
	}
	
	@Override
	public void addBuildInfo(ITarget target) {
		for (IScanTarget scanTarget:getScan().getScanTargets()) {
			// Paths are compared absolute and case-insensitively, and only the first matching scan
			// target gets the build infos.
			if (new File(scanTarget.getPath()).getAbsolutePath().equalsIgnoreCase(target.getTargetFile().getAbsolutePath())) {
				addBuildInfos(scanTarget, target.getBuildInfos());
				return;
			}
		}
	}
	
	private void addBuildInfos(IScanTarget scanTarget, Map<String, String> buildInfos) {
		// A null scan target or a missing build info manager turns this into a no-op.
		if (scanTarget != null && scanTarget.getBuildInfoManager() != null) {
			for(String key : buildInfos.keySet()) {
				// The commit runs after each property rather than once at the end, so every key is
				// committed as soon as it is set.
				scanTarget.getBuildInfoManager().setProperty(key, buildInfos.get(key));
				scanTarget.getBuildInfoManager().commit(true);
			}
		}
	}
}

package com.ibm.appscan.visualstudio.plugin.actions;

import com.hcl.appscan.sdk.logging.DefaultProgress;
import com.hcl.appscan.sdk.logging.IProgress;
import com.hcl.appscan.sdk.scanners.sast.SASTScanManager;
import com.ibm.appscan.common.utils.SystemUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Abstract action where the scan manager is constructed
 *
 */
public abstract class AbstractAction implements IAction {

	protected SASTScanManager m_scanManager;
	protected IProgress m_progress;
	private String m_scanFileName;
	
	/**
	 * Constructor
	 * @param scanFile The generated scan file
	 */
	public AbstractAction(File scanFile) {
		this(scanFile, new DefaultProgress());
	}
	
	/**
	 * Constructor
	 * 
	 * @param scanFile The generated scan file
	 * @param progress The progress used to report status
	 */
	public AbstractAction(File scanFile, IProgress progress) {
		
		// The scan manager works in the directory that holds the scan file (the current directory
		// for a bare file name).
		m_scanManager = new SASTScanManager(scanFile != null ? scanFile.getAbsoluteFile().getParent() : new File("").getAbsolutePath());
		m_progress = progress;
		// Only the file name is kept here; it becomes the scan name in getScanProperties.
		m_scanFileName = scanFile != null ? scanFile.getName() : "";
	}
	
	/**
	 * Get the necessary scan properties
	 * @return Properties to add to the SASTScanManager
	 */
	protected Map<String,String> getScanProperties() {
		Map<String,String> properties = new HashMap<String,String>();
		//remove the file extension from the scan name
		int extensionIndex = m_scanFileName.lastIndexOf('.');
		// Drops text from the last dot on, e.g. "app.irx" gives "app" and "a.b.irx" gives "a.b"; a
		// name with no dot is used whole.
		properties.put("ScanName", extensionIndex >= 0 ? m_scanFileName.substring(0, extensionIndex) : m_scanFileName);
		// Tells the scan which client generated it.
		properties.put("APPSCAN_IRGEN_CLIENT", SystemUtil.IRGenClient.VisualStudio.name());
		return properties;
	}
}

package com.ibm.appscan.file.extension;

import com.ibm.appscan.common.CommonCore;
import com.ibm.appscan.file.extension.data.ExtensionReader;
import com.ibm.appscan.file.extension.data.ExtensionWriter;

import java.io.File;
import java.util.HashMap;

/**
 * The ExtensionManager class manages a set of extension groups.
 *
 */
public class ExtensionManager {
	
	private HashMap<String, ExtensionGroup> m_groups;
	private File m_file;
	
	
	/**
	 * Creates an empty extension manager associated with the default 
	 * configuration file: 'file_extensions.xml' in the configuration directory.
	 */
	public ExtensionManager() {
		// Nothing is read here; the file is first opened by getGroups.
		m_file = new File(CommonCore.getDirectoryLocator().getConfig(), "file_extensions.xml"); //$NON-NLS-1$
	}
	
	/**
	 * Creates an empty extension manager associated with a configuration file.
	 * @param f the configuration file to be associated with this ExtensionManager
	 */
	public ExtensionManager(File f) {
		m_file = f;
	}
	
	/**
	 * Gets the extension groups.
	 * @return the extension groups in a HashMap
	 * @throws FileExtensionException
	 */
	public HashMap<String, ExtensionGroup> getGroups() throws FileExtensionException {
		// Read from m_file on the first call only, then cached, so later file changes are not
		// seen; callers get the live map.
		if (m_groups == null) {
			ExtensionReader r = new ExtensionReader(m_file);
			m_groups = r.getExtensionGroups();
		}
		return m_groups;
	}
	
	/**
	 * Saves the extension manager file to its associated configuration file.
	 * @throws FileExtensionException
	 */
	public void save() throws FileExtensionException {
		save(m_file);
	}
	
	/**
	 * Saves the extension manager file to a user defined file.
	 * @param f the file to which the extension manager will be saved.
	 * @throws FileExtensionException
	 */
	public void save(File f) throws FileExtensionException {
		// Writes to f without changing m_file, so a later save() still targets the associated
		// file.
		ExtensionWriter w = new ExtensionWriter(f);
		w.save(this);
	}

}

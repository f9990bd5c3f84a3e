/*
 * Loads the version.info key=value file into a Properties object, from either a product folder or
 * a caller's stream, and answers the version, key id and architecture lookups from it. Each getter
 * returns null when its key is absent, as Properties.getProperty does.
 */
package com.ibm.appscan.common;

import com.ibm.appscan.common.utils.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The product's version file, version.info: key=value lines for the version, the id of the key
 * that packages are encrypted for, and the processor architecture.
 */
public class VersionInfo {

	private static final String VERSION_FILE = "version.info"; //$NON-NLS-1$
	private static final String VERSION = "version"; //$NON-NLS-1$
	private static final String KEY_ID = "keyid"; //$NON-NLS-1$
	private static final String ARCHITECTURE = "architecture"; //$NON-NLS-1$

	/**
	 * Starts empty so the getters return null, rather than fail, when no file was read.
	 */
	private Properties m_properties = new Properties();

	/**
	 * Reads {dir}/version.info; a missing file leaves every value null.
	 * @param dir the product root
	 */
	public VersionInfo(String dir) {
		File file = new File(dir, VERSION_FILE);
		// A directory or an absent path is skipped without logging; only a read error is logged.
		if (file.isFile()) {
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				m_properties.load(in);
			} catch (IOException e) {
				// The error is logged rather than thrown, so an unreadable file does not make this
				// constructor fail.
				CommonCore.getLogManager().log(e);
			} finally {
				IOUtil.close(in);
			}
		}
	}

	/**
	 * Reads a version file from a stream, which stays open.
	 * @param in the stream
	 * @throws IOException if it cannot be read
	 */
	public VersionInfo(InputStream in) throws IOException {
		// Unlike the folder constructor, a read error here reaches the caller.
		m_properties.load(in);
	}

	/**
	 * @return the version
	 */
	public String getVersion() {
		return m_properties.getProperty(VERSION);
	}

	/**
	 * @return the id of the public key packages are encrypted for
	 */
	public String getKeyID() {
		return m_properties.getProperty(KEY_ID);
	}

	/**
	 * @return the processor architecture, such as x64
	 */
	public String getArchitecture() {
		return m_properties.getProperty(ARCHITECTURE);
	}
}

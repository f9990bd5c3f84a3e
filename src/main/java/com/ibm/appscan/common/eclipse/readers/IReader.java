package com.ibm.appscan.common.eclipse.readers;

import java.util.Properties;

/**
 * Reads properties from the Eclipse workspace.
 */
public interface IReader {

	/**
	 * Fills the properties that getProperties() then returns.
	 */
	public void read();

	/**
	 * @return the properties read.
	 */
	public Properties getProperties();
}

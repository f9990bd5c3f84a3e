package com.ibm.appscan.common.eclipse.writers;

import java.util.Properties;

/**
 * Writes the properties that a reader read.
 */
public interface IWriter {

	/**
	 * @param properties the properties to write.
	 */
	void write(Properties properties);
}

/*
 * Prints the properties on standard output with Properties.store and no header comment; a write
 * error is printed to standard error and not thrown.
 */
package com.ibm.appscan.common.eclipse.writers;

import java.io.IOException;
import java.util.Properties;

/**
 * Writes the properties to standard output in the properties file format, where the process that
 * started the reader loads them.
 */
public class EclipsePropertyWriter implements IWriter {

	@Override
	public void write(Properties properties) {
		try {
			properties.store(System.out, null);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

/*
 * Prints the properties on standard output with Properties.store and flushes right away, so
 * nothing stays buffered in System.out. Unlike the Eclipse writer, a write error is rethrown as
 * UncheckedIOException, so the caller sees it.
 */
package com.ibm.appscan.common.intellij.writers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Writes the properties to standard output in the java.util.Properties text format, where the
 * discovery that launched the IDE reads them back (IntelliJRunner).
 */
public class IntelliJPropertyWriter implements IWriter {

	/**
	 * Writes the properties to standard output.
	 * @param properties the properties read from the project or module.
	 */
	@Override
	public void write(Properties properties) {
		try {
			properties.store(System.out, null);
			System.out.flush();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}

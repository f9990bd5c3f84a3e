/*
 * Defines a one-method contract for handling a Properties set.
 */
package com.ibm.appscan.common.intellij.writers;

import java.util.Properties;

public interface IWriter {
	void write(Properties properties);
}

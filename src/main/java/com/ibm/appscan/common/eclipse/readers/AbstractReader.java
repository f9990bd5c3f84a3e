/*
 * Gives readers one Properties store, which subclasses fill through setProperty during read and
 * which getProperties hands out directly.
 */
package com.ibm.appscan.common.eclipse.readers;

import java.util.Properties;

/**
 * Holds the properties that a reader reads.
 */
public abstract class AbstractReader implements IReader {

	/**
	 * Values accumulate across read() calls, and getProperties() returns this same object.
	 */
	private Properties m_props = new Properties();

	/**
	 * @param key the property key.
	 * @param value the property value.
	 */
	protected void setProperty(String key, String value) {
		// A null key or value throws, because Properties rejects nulls.
		m_props.setProperty(key, value);
	}

	@Override
	public Properties getProperties() {
		return m_props;
	}

	@Override
	abstract public void read();
}

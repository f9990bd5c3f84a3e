package com.ibm.appscan.common.model;

/**
 * Build properties of a scan target.
 */
public interface IBuildInfo
{
	/**
	 * @param key the property name.
	 * @return the property value, or null.
	 */
	String getProperty(String key);

	/**
	 * @param key the property name.
	 * @param value the property value.
	 */
	void setProperty(String key, String value);

	/**
	 * @param key the property name.
	 * @return true if the property has a value.
	 */
	boolean containsKey(String key);
}

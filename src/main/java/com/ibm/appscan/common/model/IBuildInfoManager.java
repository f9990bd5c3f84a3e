package com.ibm.appscan.common.model;

import java.util.Map;

/**
 * The build properties of a scan target as the user edits them: discovered values, overridden by
 * pending user values until they are committed or thrown away. Iterating gives the merged
 * entries.
 */
public interface IBuildInfoManager extends IBuildInfo, Iterable<Map.Entry<String, String>>
{
	/**
	 * @param key the property name.
	 * @return true if the user set a value for the property.
	 */
	boolean isUserEdited(String key);

	/**
	 * @param key the property name.
	 * @return true if the user set the property and discovery did not.
	 */
	boolean isUserDefined(String key);

	/**
	 * @param key the property name.
	 * @return the discovered value of the property, or null.
	 */
	String getDiscoveredProperty(String key);

	/**
	 * Drops the user value of the property, so the discovered value applies again.
	 * 
	 * @param key the property name.
	 */
	void restoreDiscoveredProperty(String key);

	/**
	 * Drops every user value.
	 */
	void restoreDefaults();

	/**
	 * Stores the pending user values (true), or throws them away and reloads the stored ones
	 * (false).
	 * 
	 * @param flush whether to store the pending values.
	 */
	void commit(boolean flush);
}

/*
 * Stores the discovered build properties in a Hashtable and keeps a set of keys that setProperty
 * is not allowed to change.
 */
package com.ibm.appscan.internal.common.model;

import com.ibm.appscan.common.model.IBuildInfo;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * The discovered build properties of a target. A read-only property, handed down by the strategy
 * that created the target, keeps its value against later {@link #setProperty} calls.
 */
class BuildInfo implements IBuildInfo {
	/**
	 * A Hashtable accepts no null values, which is why both setters turn a null value into a
	 * removal.
	 */
	Map<String, String> m_map = new Hashtable<String, String>();
	private Set<String> m_readOnly = new HashSet<String>();

	@Override
	public String getProperty(String key) {
		return m_map.get(key);
	}

	@Override
	public boolean containsKey(String key) {
		return m_map.containsKey(key);
	}

	/**
	 * A null value removes the property. Read-only properties are left unchanged.
	 */
	@Override
	public synchronized void setProperty(String key, String value) {
		// The lookup is done under the object's lock, so a key made read-only by
		// setReadOnlyProperty cannot be overwritten by a setProperty running at the same moment.
		if (m_readOnly.contains(key))
			return;
		
		if (value == null)
			m_map.remove(key);
		else
			m_map.put(key, value);
	}

	/**
	 * Sets a property that later {@link #setProperty} calls do not change.
	 */
	synchronized void setReadOnlyProperty(String key, String value) {
		// A key is never taken out of the read-only set. Calling this method again for the same
		// key still replaces its value.
		m_readOnly.add(key);
		
		if (value == null)
			m_map.remove(key);
		else
			m_map.put(key, value);
	}
}

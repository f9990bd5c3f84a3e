/*
 * Collects Extension objects under a group name, keyed by their extension string. Each string
 * therefore appears once, and the map keeps the order of first insertion.
 */
package com.ibm.appscan.file.extension;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named group of file extensions, such as "cobol" or "iac".
 */
public class ExtensionGroup {
	private String m_name;
	private String m_displayName;
	/**
	 * Keyed by the extension string, in the order the extensions were added.
	 */
	private Map<String, Extension> m_extensions = new LinkedHashMap<String, Extension>();

	/**
	 * @param name the name of the group.
	 * @param displayName the name of the group shown to users.
	 */
	public ExtensionGroup(String name, String displayName) {
		m_name = name;
		m_displayName = displayName;
	}

	/**
	 * @return the name of the group.
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * @return the name of the group shown to users.
	 */
	public String getDisplayName() {
		return m_displayName;
	}

	/**
	 * Adds an extension; an extension already in the group is replaced.
	 * 
	 * @param extension the extension to add.
	 */
	public void addExtension(Extension extension) {
		// put on an existing key replaces the value but keeps the key's first position, so
		// re-adding "cbl" with new flags changes the flags, not the order. Keys compare
		// case-sensitively, so "CBL" and "cbl" are kept as two entries.
		m_extensions.put(extension.getExtension(), extension);
	}

	/**
	 * @return the live map of the group's extensions, keyed by extension string.
	 */
	public Map<String, Extension> getExtensions() {
		// Changes made through this map alter the group itself, and ExtensionWriter writes
		// extensions in this map's order.
		return m_extensions;
	}
}

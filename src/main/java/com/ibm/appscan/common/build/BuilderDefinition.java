/*
 * Base for builder definitions: the public init records the name and the version property, then
 * passes the whole property map to the subclass's own init, whose answer becomes the result.
 * Subclasses supply newBuilder to make the builder objects.
 */
package com.ibm.appscan.common.build;

import java.util.Map;

/**
 * A named, configured builder (such as a JSP compiler) that makes builder objects.
 */
public abstract class BuilderDefinition {

	/** The property that holds the builder's version. */
	public static final String VERSION = "version"; //$NON-NLS-1$

	private String m_name;
	private String m_version;

	/**
	 * Names and configures the definition.
	 * @param name the builder name
	 * @param properties the builder's properties
	 * @return whether the properties describe a usable builder
	 */
	public boolean init(String name, Map<String, String> properties) {
		m_name = name;
		// Null when the map has no version key; the key also stays in the map passed on below.
		m_version = properties.get(VERSION);
		// The name and version are kept even when the subclass rejects the properties and false is
		// returned.
		return init(properties);
	}

	/**
	 * Configures the definition from its properties.
	 * @param properties the builder's properties
	 * @return whether they describe a usable builder
	 */
	protected abstract boolean init(Map<String, String> properties);

	/**
	 * @return the builder name
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * @return the version property
	 */
	public String getVersion() {
		return m_version;
	}

	/**
	 * @return a new builder
	 */
	public abstract Object newBuilder();
}

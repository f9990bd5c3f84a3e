package com.ibm.appscan.frameworks.handlers.spring3;

import java.util.Map;

/**
 * Represents a bean XML element of the Spring Configuration file. This class
 * captures the attributes of the bean declared in the configuration file.
 */
public class SpringConfigBeanInfo {
	private final String name;
	private final String classAttr;
	private final Map<String, String> properties;


	public SpringConfigBeanInfo(final String name, final String classAttr, final Map<String, String> properties) {
		this.name = name;
		this.classAttr = classAttr;
		// The map is stored as given, not copied, so later changes by the caller show through
		// getProperties.
		this.properties = properties;
	}

	public String getName() {
		return name;
	}

	public String getClassAttr() {
		return classAttr;
	}
	
	public Map<String, String> getProperties() {
		return properties;
	}
}

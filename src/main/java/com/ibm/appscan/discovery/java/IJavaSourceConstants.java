/*
 * Shared string keys for the Java source collector: the language name, its category and
 * extension-group ids, and the web.xml and struts-config.xml file names.
 */
package com.ibm.appscan.discovery.java;

public interface IJavaSourceConstants {

	public static final String JAVA = "Java"; //$NON-NLS-1$
	public static final String CATEGORY_JAVA_SCO = "category.java.source"; //$NON-NLS-1$
	public static final String JAVA_SOURCE_COLLECTOR = "JavaSourceCollector"; //$NON-NLS-1$
	public static final String JAVA_SOURCE_EXTGROUP = "java-sco"; //$NON-NLS-1$
	public static final String WEB_XML = "web.xml"; //$NON-NLS-1$
	public static final String STRUTS_XML = "struts-config.xml"; //$NON-NLS-1$
	
}

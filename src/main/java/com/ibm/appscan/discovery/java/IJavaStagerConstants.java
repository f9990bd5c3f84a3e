/*
 * String keys for the Java stager: the language name, the stage type, its extension-group id and
 * its category id.
 */
package com.ibm.appscan.discovery.java;

public interface IJavaStagerConstants {
	
	public static final String JAVA = "Java"; //$NON-NLS-1$
	public static final String STAGE = "stage"; //$NON-NLS-1$
	public static final String JAVA_EXT_GROUP = "java";	 //$NON-NLS-1$
	public static final String CATEGORY_JAVA_STAGER = "category.java.stager";	 //$NON-NLS-1$

}

package com.ibm.appscan.discovery.java;

/**
 * Build info key and file extensions shared by the Java discovery strategies.
 */
public interface IJavaConstants {

    /**
     * JDK path key.
     */
    String JDK_PATH = "jdk_path"; //$NON-NLS-1$

    /**
     * Java class extension.
     */
    String CLASS_EXT = ".class"; //$NON-NLS-1$

    /**
     * Java JAR extension.
     */
    String JAR_EXT = ".jar"; //$NON-NLS-1$

}

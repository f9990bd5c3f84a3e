package com.ibm.appscan.intellij.plugin.targets;

import com.hcl.appscan.sdk.scanners.sast.targets.IJavaTarget;

import java.io.File;
import java.util.Properties;

/**
 * This class provides the information and access to the objects that are needed by IDE projects
 * in order to run a Java scan from the IDE.
 * 
 *
 */
public class IntelliJJavaTarget extends IntelliJTarget implements IJavaTarget {
	
	private Properties m_buildInfos;
	
	/**
	 * The Constructor.
	 * 
	 * @param targetFile
	 * @param buildInfos the map of build infos
	 */
	public IntelliJJavaTarget(File targetFile, Properties buildInfos) {
		super(targetFile, buildInfos);
		// Keeps the original Properties, while the superclass holds a separate String-to-String
		// copy that getProperties returns.
		m_buildInfos = buildInfos;
	}
	
	/**
	 * @InheritDoc
	 */
	@Override
	public String getClasspath() {
		return (String) getProperties().get(m_buildInfos.getProperty("additional_classpath")); //$NON-NLS-1$
	}
	
	/**
	 * @InheritDoc
	 */
	@Override
	public String getJava() {
		return (String) getProperties().get(m_buildInfos.getProperty("jdk_path")); //$NON-NLS-1$
	}
}

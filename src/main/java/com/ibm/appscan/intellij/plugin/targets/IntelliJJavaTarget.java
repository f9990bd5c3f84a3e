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
	
	/**
	 * The Constructor.
	 * 
	 * @param targetFile
	 * @param buildInfos the map of build infos
	 */
	public IntelliJJavaTarget(File targetFile, Properties buildInfos) {
		super(targetFile, buildInfos);
	}
	
	/**
	 * @InheritDoc
	 */
	@Override
	public String getClasspath() {
		return getProperties().get("additional_classpath"); //$NON-NLS-1$
	}
	
	/**
	 * @InheritDoc
	 */
	@Override
	public String getJava() {
		return getProperties().get("jdk_path"); //$NON-NLS-1$
	}
}

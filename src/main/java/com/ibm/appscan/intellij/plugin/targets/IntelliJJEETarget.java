package com.ibm.appscan.intellij.plugin.targets;

import com.hcl.appscan.sdk.scanners.sast.targets.IJEETarget;

import java.io.File;
import java.util.Properties;

/**
 * This class provides the information and access to the objects that are needed by IDE projects
 * in order to run a JEE scan from the IDE.
 * 
 *
 */
public class IntelliJJEETarget extends IntelliJJavaTarget implements IJEETarget {
	
	private static String JSP_COMPILER = "jsp_compiler"; //$NON-NLS-1$

	/**
	 * The Constructor.
	 * 
	 * @param targetFile
	 * @param buildInfos the map of build infos
	 */
	public IntelliJJEETarget(File targetFile, Properties buildInfos) {
		super(targetFile, buildInfos);
	}
	
	/**
	 * Returns the JSP compiler from the build infos.
	 * 
	 * @return	The JSP compiler.
	 */
	public String getJSPCompiler() {
		// Read from the String map copied by IntelliJTarget. This returns null when the
		// "jsp_compiler" key is absent.
		return (String) getProperties().get(JSP_COMPILER);
	}
}

/*
 * Java target for web applications that also gives the JSP compiler from its build properties
 * under the jsp_compiler key, or null when that key is absent.
 */
package com.ibm.appscan.eclipse.plugin.targets;

import com.hcl.appscan.sdk.scanners.sast.targets.IJEETarget;

import java.io.File;
import java.util.Properties;

public class EclipseJEETarget extends EclipseJavaTarget implements IJEETarget {

	private static String JSP_COMPILER = "jsp_compiler"; //$NON-NLS-1$
	
	public EclipseJEETarget(File targetFile, Properties buildInfos) {
		super(targetFile, buildInfos);
	}

	@Override
	public String getJSPCompiler() {
		return (String) getProperties().get(JSP_COMPILER);
	}

}

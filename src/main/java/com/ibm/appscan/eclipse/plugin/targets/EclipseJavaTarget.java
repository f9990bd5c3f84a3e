/*
 * Java scan target whose classpath and JDK path come from the build properties map kept by
 * EclipseTarget, under the additional_classpath and jdk_path keys. Either getter returns null when
 * its key is missing.
 */
package com.ibm.appscan.eclipse.plugin.targets;

import com.hcl.appscan.sdk.scanners.sast.targets.IJavaTarget;

import java.io.File;
import java.util.Properties;

public class EclipseJavaTarget extends EclipseTarget implements IJavaTarget {
	
	public EclipseJavaTarget(File targetFile, Properties buildInfos) {
		super(targetFile, buildInfos);
	}
	
	@Override
	public String getClasspath() {
		return (String) getProperties().get("additional_classpath"); //$NON-NLS-1$
	}

	@Override
	public String getJava() {
		return (String) getProperties().get("jdk_path"); //$NON-NLS-1$
	}

	@Override
	public File getTargetFile() {
		return super.getTargetFile();
	}
}

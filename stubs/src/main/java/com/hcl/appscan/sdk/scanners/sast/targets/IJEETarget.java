// Stand-in for the Java EE target type of the scanning SDK that the IDE plug-ins (041, 050) implement.
package com.hcl.appscan.sdk.scanners.sast.targets;

/**
 * A Java EE target with its JSP compiler.
 */
public interface IJEETarget extends IJavaTarget {

	/**
	 * @return the JSP compiler, or null.
	 */
	String getJSPCompiler();
}

// Stand-in for the Java target type of the scanning SDK that the IDE plug-ins (041, 050) implement.
package com.hcl.appscan.sdk.scanners.sast.targets;

/**
 * A Java target with its class path and JDK.
 */
public interface IJavaTarget extends ISASTTarget {

	/**
	 * @return the additional class path, or null.
	 */
	String getClasspath();

	/**
	 * @return the JDK location, or null.
	 */
	String getJava();
}

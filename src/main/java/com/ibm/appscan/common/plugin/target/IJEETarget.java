/*
 * A Java target that also names a JSP compiler as a string.
 */
package com.ibm.appscan.common.plugin.target;

public interface IJEETarget extends IJavaTarget {

	public abstract String getJSPCompiler();

}

/*
 * Adds classpath and getJava strings to the base target contract.
 */
package com.ibm.appscan.common.plugin.target;

public interface IJavaTarget extends ITarget {

	public abstract String getClasspath();

	public abstract String getJava();

}

/*
 * A .NET target that also supplies references and a framework version string.
 */
package com.ibm.appscan.common.plugin.target;

public interface IDotNetTarget extends ITarget {

	public abstract String getReferences();

	public abstract String getFrameworkVersion();

}

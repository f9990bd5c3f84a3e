package com.ibm.appscan.discovery;

import com.ibm.appscan.common.model.IScanTarget;

/**
 * Gives the paths of the files a scan target depends on (its libraries). Providers are found with
 * java.util.ServiceLoader.
 */
public interface IDependencyProvider {

	/**
	 * @param target the scan target.
	 * @return the paths of the target's dependencies, never null.
	 */
	String[] getDependencies(IScanTarget target);
}

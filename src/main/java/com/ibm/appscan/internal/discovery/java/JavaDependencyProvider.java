/*
 * Returns the target's additional_classpath build property split on the platform path separator.
 * It returns an empty array when the target, its build info manager or the property is missing.
 */
package com.ibm.appscan.internal.discovery.java;

import com.ibm.appscan.common.model.IScanTarget;
import com.ibm.appscan.discovery.IDependencyProvider;

import java.io.File;

public class JavaDependencyProvider implements IDependencyProvider {

	@Override
	public String[] getDependencies(IScanTarget st) {

		String[] strCP = new String[0];

		
		if (st!= null && st.getBuildInfoManager() != null && st.getBuildInfoManager().getProperty("additional_classpath") != null) { //$NON-NLS-1$

			// Add the additional classpath
			String cp = st.getBuildInfoManager().getProperty("additional_classpath"); //$NON-NLS-1$
			strCP = cp.split(File.pathSeparator);
		}

		return strCP;
	}
}

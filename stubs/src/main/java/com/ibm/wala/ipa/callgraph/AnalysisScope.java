// Stand-in for com.ibm.wala.ipa.callgraph.AnalysisScope of the WALA analysis library (not served
// here): which loaders hold the application's own code.
package com.ibm.wala.ipa.callgraph;

import com.ibm.wala.classLoader.IClassLoader;
import com.ibm.wala.types.ClassLoaderReference;

/**
 * The analysis scope.
 */
public class AnalysisScope {

	/**
	 * @param loader a loader
	 * @return true when it is the application loader
	 */
	public boolean isApplicationLoader(IClassLoader loader) {
		return ClassLoaderReference.Application.equals(loader.getReference());
	}
}

// Stand-in for com.ibm.wala.classLoader.IClassLoader of the WALA analysis library (not served
// here): a loader of analysed classes, implemented by the analysis engine.
package com.ibm.wala.classLoader;

import com.ibm.wala.types.ClassLoaderReference;

/**
 * A class loader of the analysis.
 */
public interface IClassLoader {

	/**
	 * @return the language of the classes it loads
	 */
	Language getLanguage();

	/**
	 * @return the loader's name
	 */
	ClassLoaderReference getReference();
}

// Stand-in for com.ibm.appscan.frameworks.util.WalaUtil of the framework-modelling engine (not to
// be had): source lines of call sites.
package com.ibm.appscan.frameworks.util;

import com.ibm.wala.classLoader.CallSiteReference;
import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.classLoader.ShrikeBTMethod;
import com.ibm.wala.shrikeCT.InvalidClassFileException;

/**
 * Helpers on analysed methods.
 */
public class WalaUtil {

	/**
	 * @param method the method holding the call
	 * @param site the call site
	 * @return the call's source line, or -1 when the bytecode cannot be read
	 */
	public static int getSourceLine(IMethod method, CallSiteReference site) {
		try {
			int bcIndex = method instanceof ShrikeBTMethod
					? ((ShrikeBTMethod) method).getBytecodeIndex(site.getProgramCounter()) : site.getProgramCounter();
			return method.getLineNumber(bcIndex);
		} catch (InvalidClassFileException e) {
			return -1;
		}
	}
}

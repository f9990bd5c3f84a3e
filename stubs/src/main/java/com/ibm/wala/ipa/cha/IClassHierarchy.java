// Stand-in for com.ibm.wala.ipa.cha.IClassHierarchy of the WALA analysis library (not served
// here): the analysed program's classes, implemented by the analysis engine.
package com.ibm.wala.ipa.cha;

import com.ibm.wala.classLoader.IClass;
import com.ibm.wala.ipa.callgraph.AnalysisScope;
import com.ibm.wala.types.TypeReference;

/**
 * The class hierarchy; iterating it gives every class.
 */
public interface IClassHierarchy extends Iterable<IClass> {

	/**
	 * @param type a type
	 * @return its class, or null when the hierarchy does not hold it
	 */
	IClass lookupClass(TypeReference type);

	/**
	 * @param type a type
	 * @return true when it is an interface
	 */
	boolean isInterface(TypeReference type);

	/**
	 * @param c a class
	 * @param i an interface
	 * @return true when c implements i
	 */
	boolean implementsInterface(IClass c, IClass i);

	/**
	 * @return the scope the hierarchy was built from
	 */
	AnalysisScope getScope();
}

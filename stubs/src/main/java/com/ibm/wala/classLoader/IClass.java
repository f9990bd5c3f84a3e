// Stand-in for com.ibm.wala.classLoader.IClass of the WALA analysis library (not served here): an
// analysed class, implemented by the analysis engine.
package com.ibm.wala.classLoader;

import com.ibm.wala.types.TypeName;
import com.ibm.wala.types.TypeReference;

import java.util.Collection;

/**
 * A class of the analysed program.
 */
public interface IClass {

	/**
	 * @return the JVM name, such as "Lcom/x/Y"
	 */
	TypeName getName();

	/**
	 * @return the reference to this class
	 */
	TypeReference getReference();

	/**
	 * @return the loader that loaded it
	 */
	IClassLoader getClassLoader();

	/**
	 * @return true for an interface
	 */
	boolean isInterface();

	/**
	 * @return true for an abstract class
	 */
	boolean isAbstract();

	/**
	 * @return the methods declared in this class
	 */
	Collection<IMethod> getDeclaredMethods();

	/**
	 * @return the instance fields of this class and its superclasses
	 */
	Collection<IField> getAllInstanceFields();

	/**
	 * @return all fields of this class and its superclasses
	 */
	Collection<IField> getAllFields();

	/**
	 * @return the source file name, or null when unknown
	 */
	String getSourceFileName();
}

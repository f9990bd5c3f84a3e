// Stand-in for com.ibm.appscan.frameworks.highlevelapi.F4FApp of the framework-modelling engine (not
// to be had): the analysed application as the engine shows it to the handlers.
package com.ibm.appscan.frameworks.highlevelapi;

import com.ibm.wala.classLoader.IClass;
import com.ibm.wala.classLoader.IField;
import com.ibm.wala.classLoader.IMethod;
import com.ibm.wala.ipa.cha.IClassHierarchy;
import com.ibm.wala.types.annotations.Annotation;

import java.util.Collection;

/**
 * The analysed application.
 */
public interface F4FApp {

	/**
	 * @return the class hierarchy
	 */
	IClassHierarchy getClassHierarchy();

	/**
	 * @return the application's own classes
	 */
	Collection<IClass> getAllApplicationClasses();

	/**
	 * @param c a class
	 * @return its annotations
	 */
	Collection<Annotation> getClassAnnotations(IClass c);

	/**
	 * @param m a method
	 * @return its annotations
	 */
	Collection<Annotation> getMethodAnnotations(IMethod m);

	/**
	 * @param f a field
	 * @return its annotations
	 */
	Collection<Annotation> getFieldAnnotations(IField f);

	/**
	 * @param m a method
	 * @return the annotations of each declared parameter, the receiver not counted
	 */
	Collection<Annotation>[] getMethodParametersAnnotations(IMethod m);

	/**
	 * @param c a class
	 * @param name a method name
	 * @return the class's methods of that name
	 */
	Collection<IMethod> getClassMethods(IClass c, String name);

	/**
	 * @param c a class
	 * @return the methods declared in it
	 */
	Collection<IMethod> getMethodsDeclaredInClass(IClass c);

	/**
	 * @param vdbClassName a dotted class name, such as "com.x.Y"
	 * @return the class, or null
	 */
	IClass getIClass(String vdbClassName);
}

// Stand-in for com.ibm.wala.classLoader.IMethod of the WALA analysis library (not served here): an
// analysed method, implemented by the analysis engine.
package com.ibm.wala.classLoader;

import com.ibm.wala.types.MethodReference;
import com.ibm.wala.types.TypeReference;
import com.ibm.wala.util.strings.Atom;

/**
 * A method of the analysed program. Parameter 0 of an instance method is the receiver.
 */
public interface IMethod {

	/**
	 * @return the name
	 */
	Atom getName();

	/**
	 * @return the signature, such as "com.x.Y.m(Ljava/lang/String;)V"
	 */
	String getSignature();

	/**
	 * @return the number of parameters, the receiver included
	 */
	int getNumberOfParameters();

	/**
	 * @param i the parameter index, 0 being the receiver of an instance method
	 * @return the parameter's type
	 */
	TypeReference getParameterType(int i);

	/**
	 * @return true when the class file holds a local variable table
	 */
	boolean hasLocalVariableTable();

	/**
	 * @param bcIndex a bytecode index
	 * @param localNumber a local variable slot
	 * @return the source name of that local at that index, or null when unknown
	 */
	String getLocalVariableName(int bcIndex, int localNumber);

	/**
	 * @return the return type
	 */
	TypeReference getReturnType();

	/**
	 * @return the declaring class
	 */
	IClass getDeclaringClass();

	/**
	 * @param bcIndex a bytecode index
	 * @return the source line of that index
	 */
	int getLineNumber(int bcIndex);

	/**
	 * @return the reference to this method
	 */
	MethodReference getReference();

	/**
	 * @return true for an abstract method
	 */
	boolean isAbstract();

	/**
	 * @return true for a public method
	 */
	boolean isPublic();
}

// Stand-in for com.ibm.wala.classLoader.IField of the WALA analysis library (not served here): an
// analysed field, implemented by the analysis engine.
package com.ibm.wala.classLoader;

import com.ibm.wala.types.TypeReference;
import com.ibm.wala.util.strings.Atom;

/**
 * A field of the analysed program.
 */
public interface IField {

	/**
	 * @return the name
	 */
	Atom getName();

	/**
	 * @return the declaring class
	 */
	IClass getDeclaringClass();

	/**
	 * @return the field's type
	 */
	TypeReference getFieldTypeReference();
}

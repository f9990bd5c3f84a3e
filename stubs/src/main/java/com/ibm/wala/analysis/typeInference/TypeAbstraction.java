// Stand-in for com.ibm.wala.analysis.typeInference.TypeAbstraction of the WALA analysis library
// (not served here): the inferred type of a value.
package com.ibm.wala.analysis.typeInference;

import com.ibm.wala.types.TypeReference;

/**
 * An inferred type.
 */
public class TypeAbstraction {
	private final TypeReference m_type;

	/**
	 * @param type the type, or null when nothing is known
	 */
	public TypeAbstraction(TypeReference type) {
		// In WALA, TypeAbstraction is abstract and an unknown type is its TOP value; this stub
		// wraps any reference and uses null for unknown.
		m_type = type;
	}

	/**
	 * @return the type, or null when nothing is known
	 */
	public TypeReference getTypeReference() {
		return m_type;
	}
}

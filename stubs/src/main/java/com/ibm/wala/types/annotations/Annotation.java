// Stand-in for com.ibm.wala.types.annotations.Annotation of the WALA analysis library (not served
// here): an annotation (or .NET attribute) read from a class, method, field or parameter.
package com.ibm.wala.types.annotations;

import com.ibm.wala.shrikeCT.AnnotationsReader;
import com.ibm.wala.types.TypeReference;

import java.util.Map;

/**
 * An annotation's type and its named arguments.
 */
public class Annotation {
	/**
	 * Lacking equals and hashCode, annotations here compare by identity, unlike WALA, which
	 * compares their type and arguments.
	 */
	private final TypeReference m_type;
	private final Map<String, AnnotationsReader.ElementValue> m_namedArguments;

	private Annotation(TypeReference type, Map<String, AnnotationsReader.ElementValue> namedArguments) {
		m_type = type;
		m_namedArguments = namedArguments;
	}

	/**
	 * @param type the annotation type
	 * @param namedArguments the arguments by name
	 * @return the annotation
	 */
	public static Annotation makeWithNamed(TypeReference type, Map<String, AnnotationsReader.ElementValue> namedArguments) {
		return new Annotation(type, namedArguments);
	}

	/**
	 * @return the annotation type
	 */
	public TypeReference getType() {
		return m_type;
	}

	/**
	 * @return the arguments by name
	 */
	public Map<String, AnnotationsReader.ElementValue> getNamedArguments() {
		return m_namedArguments;
	}

	@Override
	public String toString() {
		return "Annotation type " + m_type + " " + m_namedArguments;
	}
}

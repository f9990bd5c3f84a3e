// Stand-in for com.ibm.wala.types.TypeReference of the WALA analysis library (not served here):
// a type named within a class loader.
package com.ibm.wala.types;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A type, by loader and JVM name. References are interned, so equal ones are the same object.
 */
public final class TypeReference {
	private static final Map<String, TypeReference> s_references = new ConcurrentHashMap<String, TypeReference>();

	/** java.lang.Class. */
	public static final TypeReference JavaLangClass = findOrCreate(ClassLoaderReference.Primordial, "Ljava/lang/Class");

	private final ClassLoaderReference m_loader;
	private final TypeName m_name;

	private TypeReference(ClassLoaderReference loader, TypeName name) {
		m_loader = loader;
		m_name = name;
	}

	/**
	 * @param loader the loader
	 * @param name the JVM type name, such as "Lcom/x/Y"
	 * @return the reference to that type
	 */
	public static TypeReference findOrCreate(ClassLoaderReference loader, String name) {
		return s_references.computeIfAbsent(loader + "," + name, k -> new TypeReference(loader, new TypeName(name)));
	}

	/**
	 * @return the type's name
	 */
	public TypeName getName() {
		return m_name;
	}

	/**
	 * @return the loader the type belongs to
	 */
	public ClassLoaderReference getClassLoader() {
		return m_loader;
	}

	/**
	 * @return true for a class or interface type, false for primitives and arrays
	 */
	public boolean isClassType() {
		return m_name.toString().startsWith("L");
	}

	@Override
	public String toString() {
		return "<" + m_loader + "," + m_name + ">";
	}
}

// Stand-in for com.ibm.wala.types.ClassLoaderReference of the WALA analysis library (not served
// here): names the class loader a type belongs to.
package com.ibm.wala.types;

/**
 * A class loader's name.
 */
public class ClassLoaderReference {
	/** The loader of the application's own classes. */
	public static final ClassLoaderReference Application = new ClassLoaderReference("Application");
	/** The loader of the platform classes. */
	public static final ClassLoaderReference Primordial = new ClassLoaderReference("Primordial");

	private final String m_name;

	/**
	 * @param name the loader name, as written in a scope file ("Application", "Extension", ...)
	 */
	public ClassLoaderReference(String name) {
		// WALA's references also carry a language and a parent loader; here the name alone decides
		// equality.
		m_name = name;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ClassLoaderReference && ((ClassLoaderReference) o).m_name.equals(m_name);
	}

	@Override
	public int hashCode() {
		return m_name.hashCode();
	}

	@Override
	public String toString() {
		return m_name;
	}
}

// Stand-in for com.ibm.wala.types.MethodReference of the WALA analysis library (not served here):
// a method named by its declaring type, name and JVM descriptor.
package com.ibm.wala.types;

import com.ibm.wala.util.strings.Atom;

/**
 * A method by declaring type, name and descriptor, such as "(Ljava/lang/String;)V".
 */
public final class MethodReference {
	private final TypeReference m_declaringClass;
	private final Atom m_name;
	private final String m_descriptor;

	private MethodReference(TypeReference declaringClass, Atom name, String descriptor) {
		m_declaringClass = declaringClass;
		m_name = name;
		m_descriptor = descriptor;
	}

	/**
	 * @param declaringClass the declaring type
	 * @param name the method name ("&lt;init&gt;" for constructors)
	 * @param descriptor the JVM descriptor
	 * @return the reference
	 */
	public static MethodReference findOrCreate(TypeReference declaringClass, String name, String descriptor) {
		// Each call makes a new object, whereas WALA interns method references; equality here
		// compares the toString text instead.
		return new MethodReference(declaringClass, Atom.findOrCreateUnicodeAtom(name), descriptor);
	}

	/**
	 * @return the method name
	 */
	public Atom getName() {
		return m_name;
	}

	/**
	 * @return the declaring type
	 */
	public TypeReference getDeclaringClass() {
		return m_declaringClass;
	}

	/**
	 * @return the JVM descriptor
	 */
	public String getDescriptor() {
		// The descriptor is a plain string here, whereas WALA's getDescriptor returns a Descriptor
		// object.
		return m_descriptor;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MethodReference && o.toString().equals(toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		// With the stub's TypeReference text this gives "< <Application,Lcom/x/Y>, m()V >", not
		// WALA's "< Application, Lcom/x/Y, m()V >".
		return "< " + m_declaringClass + ", " + m_name + m_descriptor + " >";
	}
}

// Stand-in for com.ibm.wala.types.TypeName of the WALA analysis library (not served here): a type
// name in JVM form without the trailing ';', such as "Lcom/x/Y", "I" or "[Ljava/lang/String".
package com.ibm.wala.types;

import com.ibm.wala.util.strings.Atom;

/**
 * A type name in JVM form.
 */
public final class TypeName {
	private final String m_name;

	TypeName(String name) {
		m_name = name;
	}

	/**
	 * @return the package in JVM form ("com/x" for "Lcom/x/Y"), or null for a type in no package
	 */
	public Atom getPackage() {
		String name = m_name.replaceFirst("^\\[*L", "");
		int slash = name.lastIndexOf('/');
		return slash < 0 ? null : Atom.findOrCreateUnicodeAtom(name.substring(0, slash));
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TypeName && ((TypeName) o).m_name.equals(m_name);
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

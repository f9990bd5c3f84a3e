// Stand-in for com.ibm.wala.util.strings.Atom of the WALA analysis library (not served here):
// the interned name text that WALA hands out for methods, fields and packages.
package com.ibm.wala.util.strings;

/**
 * A name; its text is what {@link #toString()} gives.
 */
public final class Atom {
	private final String m_text;

	private Atom(String text) {
		m_text = text;
	}

	/**
	 * @param text the name text
	 * @return the atom holding that text
	 */
	public static Atom findOrCreateUnicodeAtom(String text) {
		// A new atom is made on each call, so equal texts give equal but distinct objects, unlike
		// WALA, which interns them.
		return new Atom(text);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Atom && ((Atom) o).m_text.equals(m_text);
	}

	@Override
	public int hashCode() {
		return m_text.hashCode();
	}

	@Override
	public String toString() {
		return m_text;
	}
}

// Stand-in for com.ibm.wala.util.collections.HashSetFactory of the WALA analysis library (not
// served here): makes the sets WALA code uses.
package com.ibm.wala.util.collections;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Makes insertion-ordered hash sets.
 */
public class HashSetFactory {

	/**
	 * @return a new empty set
	 */
	public static <T> Set<T> make() {
		return new LinkedHashSet<T>();
	}

	/**
	 * @param elements the first elements
	 * @return a new set holding the given elements
	 */
	public static <T> Set<T> make(Collection<? extends T> elements) {
		return new LinkedHashSet<T>(elements);
	}
}

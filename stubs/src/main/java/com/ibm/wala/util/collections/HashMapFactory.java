// Stand-in for com.ibm.wala.util.collections.HashMapFactory of the WALA analysis library (not
// served here): makes the maps WALA code uses.
package com.ibm.wala.util.collections;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Makes insertion-ordered hash maps.
 */
public class HashMapFactory {

	/**
	 * @return a new empty map
	 */
	public static <K, V> Map<K, V> make() {
		return new LinkedHashMap<K, V>();
	}
}

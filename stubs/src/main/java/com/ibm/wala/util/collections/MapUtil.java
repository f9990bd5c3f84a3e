// Stand-in for com.ibm.wala.util.collections.MapUtil of the WALA analysis library (not served
// here): map helpers.
package com.ibm.wala.util.collections;

import java.util.Map;
import java.util.Set;

/**
 * Helpers for maps whose values are sets.
 */
public class MapUtil {

	/**
	 * @param map the map
	 * @param key the key
	 * @return the set stored under the key; a new empty set is stored first when there is none
	 */
	public static <K, T> Set<T> findOrCreateSet(Map<K, Set<T>> map, K key) {
		return map.computeIfAbsent(key, k -> HashSetFactory.make());
	}
}

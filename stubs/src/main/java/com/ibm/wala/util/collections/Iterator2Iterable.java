// Stand-in for com.ibm.wala.util.collections.Iterator2Iterable of the WALA analysis library (not
// served here): lets an iterator drive a for-each loop.
package com.ibm.wala.util.collections;

import java.util.Iterator;

/**
 * Wraps an iterator as an iterable that can be walked once.
 */
public class Iterator2Iterable {

	/**
	 * @param iterator the iterator to walk
	 * @return an iterable whose iterator is the given one
	 */
	public static <T> Iterable<T> make(Iterator<T> iterator) {
		return () -> iterator;
	}
}

// Stands in for the IntelliJ platform's com.intellij.util.Consumer (not served): takes a value.
package com.intellij.util;

/**
 * Takes a value.
 * @param <T> the value type.
 */
public interface Consumer<T> {

	/**
	 * @param t the value.
	 */
	void consume(T t);
}

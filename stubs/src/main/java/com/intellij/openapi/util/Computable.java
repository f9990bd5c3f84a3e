// Stands in for the IntelliJ platform's com.intellij.openapi.util.Computable (not served): a
// computation with a result.
package com.intellij.openapi.util;

/**
 * A computation.
 * @param <T> the result type.
 */
public interface Computable<T> {

	/**
	 * @return the result.
	 */
	T compute();
}

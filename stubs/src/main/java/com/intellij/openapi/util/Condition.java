// Stands in for the IntelliJ platform's com.intellij.openapi.util.Condition (not served): a predicate.
package com.intellij.openapi.util;

/**
 * A predicate.
 * @param <T> the argument type.
 */
public interface Condition<T> {

	/**
	 * @param t the argument.
	 * @return true if the argument passes.
	 */
	boolean value(T t);
}

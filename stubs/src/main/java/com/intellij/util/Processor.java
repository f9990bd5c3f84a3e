// Stands in for the IntelliJ platform's com.intellij.util.Processor (not served): handles one item of
// a walk.
package com.intellij.util;

/**
 * Handles items of a walk.
 * @param <T> the item type.
 */
public interface Processor<T> {

	/**
	 * @param t the item.
	 * @return true to go on, false to stop the walk.
	 */
	boolean process(T t);
}

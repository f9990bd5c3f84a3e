// Stands in for the IntelliJ platform's com.intellij.openapi.actionSystem.DataContext (not served): the
// data of the place an action was invoked from.
package com.intellij.openapi.actionSystem;

/**
 * Data by id.
 */
public interface DataContext {

	/**
	 * @param dataId the data id.
	 * @return the data, or null.
	 */
	Object getData(String dataId);
}

// Stands in for the IntelliJ platform's com.intellij.openapi.application.ApplicationManager (not
// served): access to the application.
package com.intellij.openapi.application;

/**
 * Holds the application.
 */
public class ApplicationManager {

	private static final Application s_application = new Application();

	/**
	 * @return the application.
	 */
	public static Application getApplication() {
		return s_application;
	}
}

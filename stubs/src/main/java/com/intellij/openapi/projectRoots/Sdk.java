// Stands in for the IntelliJ platform's com.intellij.openapi.projectRoots.Sdk (not served): a JDK known
// to the IDE by name, with its home directory.
package com.intellij.openapi.projectRoots;

/**
 * A software development kit (a JDK).
 */
public class Sdk {

	private String m_homePath;

	/**
	 * @param homePath its home directory.
	 */
	public Sdk(String homePath) {
		// Only the home path is kept, whereas IntelliJ's Sdk also has a name and a type.
		m_homePath = homePath;
	}

	/**
	 * @return the home directory of the SDK.
	 */
	public String getHomePath() {
		return m_homePath;
	}
}

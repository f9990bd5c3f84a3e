// Stands in for the IntelliJ platform's com.intellij.openapi.actionSystem.PlatformDataKeys (not
// served): the platform's data keys.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

/**
 * Data keys of the platform.
 */
public class PlatformDataKeys {

	/**
	 * The project of the context.
	 */
	public static final DataKey<Project> PROJECT = DataKey.create("project"); //$NON-NLS-1$
}

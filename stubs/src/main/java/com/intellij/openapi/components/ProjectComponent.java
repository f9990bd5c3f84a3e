// Stands in for the IntelliJ platform's com.intellij.openapi.components.ProjectComponent (not served): a
// per-project component declared in plugin.xml (project-components), made with its (Project)
// constructor.
package com.intellij.openapi.components;

/**
 * A project component.
 */
public interface ProjectComponent {

	/**
	 * Called once after the component is made.
	 */
	void initComponent();

	/**
	 * Called once when the project is disposed.
	 */
	void disposeComponent();

	/**
	 * @return the component name.
	 */
	String getComponentName();

	/**
	 * Called when the project is opened.
	 */
	void projectOpened();

	/**
	 * Called when the project is closed.
	 */
	void projectClosed();
}

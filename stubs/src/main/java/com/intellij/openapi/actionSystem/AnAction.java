// Stands in for the IntelliJ platform's com.intellij.openapi.actionSystem.AnAction (not served): a menu
// or toolbar action declared in plugin.xml.
package com.intellij.openapi.actionSystem;

/**
 * An action.
 */
public abstract class AnAction {

	/**
	 * @param event the event that triggered the action.
	 */
	public abstract void actionPerformed(AnActionEvent event);

	/**
	 * Updates the presentation (visible, enabled) before the action is shown.
	 * @param event the event.
	 */
	public void update(AnActionEvent event) {
	}
}

// Stands in for the IntelliJ platform's com.intellij.openapi.actionSystem.DefaultActionGroup (not
// served): a group of actions (a menu).
package com.intellij.openapi.actionSystem;

/**
 * A group of actions.
 */
public class DefaultActionGroup extends AnAction {

	/**
	 * A group does nothing when chosen itself.
	 */
	@Override
	public void actionPerformed(AnActionEvent event) {
	}
}

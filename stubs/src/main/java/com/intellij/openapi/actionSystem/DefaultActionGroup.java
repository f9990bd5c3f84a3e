// Stands in for the IntelliJ platform's com.intellij.openapi.actionSystem.DefaultActionGroup (not
// served): a group of actions (a menu).
package com.intellij.openapi.actionSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of actions.
 */
public class DefaultActionGroup extends AnAction {

	private List<AnAction> m_children = new ArrayList<AnAction>();

	/**
	 * A group does nothing when chosen itself.
	 */
	@Override
	public void actionPerformed(AnActionEvent event) {
	}

	/**
	 * @param action an action to add to the group.
	 */
	public void add(AnAction action) {
		m_children.add(action);
	}

	/**
	 * @param event the event.
	 * @return the actions of the group.
	 */
	public AnAction[] getChildren(AnActionEvent event) {
		return m_children.toArray(new AnAction[m_children.size()]);
	}
}

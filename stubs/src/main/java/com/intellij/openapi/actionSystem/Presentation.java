// Stands in for the IntelliJ platform's com.intellij.openapi.actionSystem.Presentation (not served): how
// an action is shown.
package com.intellij.openapi.actionSystem;

/**
 * The presentation of an action.
 */
public class Presentation {

	private boolean m_visible = true;

	/**
	 * @param visible true to show the action.
	 */
	public void setVisible(boolean visible) {
		// Only stored; nothing here reads it, so the action stays shown.
		m_visible = visible;
	}
}

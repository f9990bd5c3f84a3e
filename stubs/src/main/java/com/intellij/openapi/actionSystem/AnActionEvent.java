// Stands in for the IntelliJ platform's com.intellij.openapi.actionSystem.AnActionEvent (not served): an
// action's invocation, with its data context and presentation.
package com.intellij.openapi.actionSystem;

/**
 * The invocation of an action.
 */
public class AnActionEvent {

	private DataContext m_context;
	private Presentation m_presentation;

	/**
	 * @param context the data of the place the action was invoked from.
	 * @param presentation the presentation of the action.
	 */
	public AnActionEvent(DataContext context, Presentation presentation) {
		m_context = context;
		m_presentation = presentation;
	}

	/**
	 * @param key a data key.
	 * @return the data of the key, or null.
	 */
	public <T> T getData(DataKey<T> key) {
		return key.getData(m_context);
	}

	/**
	 * @return the presentation of the action.
	 */
	public Presentation getPresentation() {
		return m_presentation;
	}
}

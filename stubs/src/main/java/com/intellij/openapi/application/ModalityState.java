// Stands in for the IntelliJ platform's com.intellij.openapi.application.ModalityState (not served):
// which modal dialogs a queued runnable may run under. The stand-in runs queued work on the Swing
// event thread whatever the state.
package com.intellij.openapi.application;

/**
 * A modality state.
 */
public class ModalityState {

	/**
	 * Runs only when no modal dialog is shown.
	 */
	public static final ModalityState NON_MODAL = new ModalityState("NON_MODAL"); //$NON-NLS-1$

	private static final ModalityState DEFAULT = new ModalityState("DEFAULT"); //$NON-NLS-1$

	private String m_name;

	private ModalityState(String name) {
		m_name = name;
	}

	/**
	 * @return the state of the current context.
	 */
	public static ModalityState defaultModalityState() {
		// Always the same state, whatever dialogs are open; the platform derives it from the modal
		// dialogs currently shown.
		return DEFAULT;
	}

	@Override
	public String toString() {
		return m_name;
	}
}

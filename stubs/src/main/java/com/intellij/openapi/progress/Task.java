// Stands in for the IntelliJ platform's com.intellij.openapi.progress.Task (not served): work with a
// title that runs under a progress indicator.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

/**
 * A task.
 */
public abstract class Task {

	private String m_title;
	private boolean m_canBeCancelled;

	/**
	 * @param project the project.
	 * @param title the title.
	 * @param canBeCancelled true if the user may cancel it.
	 */
	protected Task(Project project, String title, boolean canBeCancelled) {
		m_title = title;
		m_canBeCancelled = canBeCancelled;
	}

	/**
	 * @param indicator the progress of the run.
	 */
	public abstract void run(ProgressIndicator indicator);

	/**
	 * @return the title.
	 */
	public String getTitle() {
		return m_title;
	}

	/**
	 * A task that may run in the background.
	 */
	public abstract static class Backgroundable extends Task {

		/**
		 * @param project the project.
		 * @param title the title.
		 * @param canBeCancelled true if the user may cancel it.
		 */
		public Backgroundable(Project project, String title, boolean canBeCancelled) {
			super(project, title, canBeCancelled);
		}

		/**
		 * @param project the project.
		 * @param title the title.
		 * @param canBeCancelled true if the user may cancel it.
		 * @param option whether it starts in the background.
		 */
		public Backgroundable(Project project, String title, boolean canBeCancelled, PerformInBackgroundOption option) {
			// The option is ignored and the project dropped in this stub; IntelliJ keeps both, and
			// the option decides whether progress starts in the background.
			super(project, title, canBeCancelled);
		}
	}
}

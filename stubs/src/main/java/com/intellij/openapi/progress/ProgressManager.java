// Stands in for the IntelliJ platform's com.intellij.openapi.progress.ProgressManager (not served):
// runs tasks under a progress indicator. Called on the Swing event thread, a task runs on a thread of
// its own; called elsewhere, it runs in the calling thread before run returns.
package com.intellij.openapi.progress;

import com.intellij.openapi.progress.util.ProgressIndicatorBase;

import java.awt.EventQueue;

/**
 * Runs tasks.
 */
public class ProgressManager {

	private static final ProgressManager s_instance = new ProgressManager();

	/**
	 * @return the progress manager.
	 */
	public static ProgressManager getInstance() {
		return s_instance;
	}

	/**
	 * @param task the task to run.
	 */
	public void run(final Task task) {
		final ProgressIndicator indicator = new ProgressIndicatorBase(task.getTitle());
		// The thread is chosen here by the caller's thread alone, whereas IntelliJ also goes by
		// the kind of task.
		if (EventQueue.isDispatchThread()) {
			Thread thread = new Thread(() -> task.run(indicator), task.getTitle());
			thread.setDaemon(true);
			thread.start();
		} else {
			task.run(indicator);
		}
	}
}

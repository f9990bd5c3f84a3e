// Stands in for the IntelliJ platform's com.intellij.openapi.progress.ProgressIndicator (not served):
// shows the progress of a task and carries its cancellation.
package com.intellij.openapi.progress;

/**
 * The progress of a task.
 */
public interface ProgressIndicator {

	/**
	 * @param text the current step.
	 */
	void setText(String text);

	/**
	 * @param fraction the part done, 0 to 1.
	 */
	void setFraction(double fraction);

	/**
	 * Asks the task to stop.
	 */
	void cancel();

	/**
	 * @return true once cancel was called.
	 */
	boolean isCanceled();

	/**
	 * Ends the progress display.
	 */
	void stop();
}

// Stands in for the IntelliJ platform's com.intellij.openapi.progress.PerformInBackgroundOption (not
// served): whether a task runs in the background from the start.
package com.intellij.openapi.progress;

/**
 * Whether a task runs in the background.
 */
public interface PerformInBackgroundOption {

	/**
	 * Always in the background.
	 */
	PerformInBackgroundOption ALWAYS_BACKGROUND = () -> true;

	/**
	 * @return true to start in the background.
	 */
	boolean shouldStartInBackground();
}

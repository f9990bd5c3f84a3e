// Stands in for the IntelliJ platform's com.intellij.openapi.progress.util.ProgressIndicatorBase (not
// served): a progress indicator that writes its steps to the IDE log.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.progress.ProgressIndicator;

import java.util.logging.Logger;

/**
 * A progress indicator.
 */
public class ProgressIndicatorBase implements ProgressIndicator {

	private final Logger m_log = Logger.getLogger("#com.intellij.openapi.progress"); //$NON-NLS-1$
	private String m_title;
	private volatile double m_fraction;
	private volatile boolean m_canceled;
	private volatile boolean m_running = true;

	/**
	 * @param title the title of the task.
	 */
	public ProgressIndicatorBase(String title) {
		m_title = title;
	}

	@Override
	public void setText(String text) {
		// The text is only logged, not kept, whereas IntelliJ's indicator stores and shows it.
		m_log.info(m_title + ": " + text); //$NON-NLS-1$
	}

	@Override
	public void setFraction(double fraction) {
		m_fraction = fraction;
	}

	@Override
	public void cancel() {
		m_canceled = true;
	}

	@Override
	public boolean isCanceled() {
		return m_canceled;
	}

	@Override
	public void stop() {
		m_running = false;
	}
}

/*
 * Lets a long-running job report status messages and poll for cancellation; keeping the current
 * status is optional.
 */
package com.ibm.appscan.common;

import com.ibm.appscan.common.logging.Message;

/**
 * Receives the status of a long-running job and tells it whether it was canceled.
 */
public interface IProgress {

	/**
	 * Reports the current status.
	 * @param status the status message
	 */
	void setStatus(Message status);

	/**
	 * Clears the current status.
	 */
	void resetStatus();

	/**
	 * @return true when the job should stop
	 */
	boolean isCanceled();

	/**
	 * @return the current status, or null when none is kept
	 */
	default Message getStatus() {
		// Implementations that do not keep a status inherit this null.
		return null;
	}
}

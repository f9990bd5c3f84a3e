/*
 * Lets jobs run where no progress is wanted: status calls do nothing and isCanceled always returns
 * false.
 */
package com.ibm.appscan.common;

import com.ibm.appscan.common.logging.Message;

/**
 * A progress that ignores every status and is never canceled.
 */
public class NullProgress implements IProgress {

	@Override
	public void setStatus(Message status) {
	}

	@Override
	public void resetStatus() {
	}

	@Override
	public boolean isCanceled() {
		return false;
	}
}

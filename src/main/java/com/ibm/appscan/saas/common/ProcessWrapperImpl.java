/*
 * Holds one job's process; destroy logs and kills it, and does nothing when the wrapped process is
 * null.
 */
package com.ibm.appscan.saas.common;

import com.ibm.android.analyzer.common.Log;

public class ProcessWrapperImpl implements ProcessWrapper {

	protected final String TAG = getClass().getSimpleName();

	protected Process process;

	public ProcessWrapperImpl(Process process) {
		this.process = process;
	}

	@Override
	public Process getProcess() {
		return process;
	}

	@Override
	public void destroy() {
		if (process != null) {
			Log.i(TAG, "Destroying process");
			process.destroy();
		}
	}

}

package com.ibm.appscan.saas.common;

import com.ibm.android.analyzer.common.Log;
import com.ibm.android.analyzer.common.utils.ProcessUtils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class TasksHandlerCommonImpl implements TasksHandler{

	// Log tag
	protected final String TAG = getClass().getSimpleName();

	/*
	 * Waits for each running job process to exit, destroying the ones
	 * that fail to finish in time, then clears the running jobs.
	 */
	protected void killProcesses() {
		// getRunningJobs has already dropped exited jobs, so only live ones are waited on here.
		Map<String, ProcessWrapper> runningJobs = getAgentDataCommon().getRunningJobs();
		if (runningJobs != null) {
			for (Map.Entry<String, ProcessWrapper> entry : runningJobs.entrySet()) {
				if (entry.getValue() != null) {
					try {
						// Jobs are waited on one after another, up to two minutes each, so three
						// stuck jobs can take six minutes. Any exception, a timeout included,
						// leads to destroy.
						String output = ProcessUtils.readProcessOutput(
								entry.getValue()
										.getProcess(),
								(int) TimeUnit.MINUTES.toMillis(2));
						Log.i(TAG, String
								.format("Engine process for job '%s' exited properly with output: '%s'",
										entry.getKey(), output));
					} catch (Exception e) {
						Log.i(TAG, String.format(
								"Killing process for job '%s'", entry.getKey()));
						entry.getValue().destroy();
					}
				}
			}
			runningJobs.clear();
		}
	}

	protected abstract AgentDataCommon getAgentDataCommon();
}

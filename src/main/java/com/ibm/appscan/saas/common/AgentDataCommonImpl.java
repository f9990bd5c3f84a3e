/*
 * Keeps the agent's host name, IP address, web service host and a map from job IDs to process
 * wrappers. Reading the job map also prunes it. Each process that has exited is logged with its
 * exit code and standard output, then destroyed and removed before the map is returned.
 */
package com.ibm.appscan.saas.common;

import com.ibm.android.analyzer.common.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.IOUtils;

public abstract class AgentDataCommonImpl implements AgentDataCommon{

	protected String ipAddress;
	protected String hostname;
	protected String webServiceHost;
	// Jobs
	protected HashMap<String, ProcessWrapper> runningJobs;


	// Log tag
	protected final String TAG = getClass().getSimpleName();

	/**
	 * Creates the empty job map that getRunningJobs prunes and returns.
	 */
	protected AgentDataCommonImpl() {
		// Jobs
				runningJobs = new HashMap<String, ProcessWrapper>();
	}

	@Override
	public HashMap<String, ProcessWrapper> getRunningJobs() {
		// Clear processes that already exit from the list
				List<String> nonActiveJobs = new ArrayList<String>();
				if (runningJobs != null) {
					for (String jobId : runningJobs.keySet()) {
						try {
							ProcessWrapper processWrapper = runningJobs.get(jobId);
							// exitValue throws IllegalThreadStateException while the process still
							// runs, and the catch below treats that as an active job.
							int exitCode = processWrapper.getProcess()
									.exitValue();
							// IDs are collected and removed after the loop, because removing from
							// the map while iterating its key set would throw
							// ConcurrentModificationException.
							nonActiveJobs.add(jobId);
							Log.i(TAG,
									String.format(
											"Process for job %s has exited with code %d. %sOutput: %s",
											jobId,
											exitCode,
											java.lang.System.lineSeparator(),
											getProcessOutput(processWrapper.getProcess())));
							processWrapper.destroy();
						} catch (Exception e) {
							Log.i(TAG, String.format(
									"Process for job %s is still running", jobId));
						}
					}
				}
				for (String jobId : nonActiveJobs) {
					runningJobs.remove(jobId);
				}
		// Returns the live map rather than a copy, so callers that clear or add entries change
		// this object's state.
		return runningJobs;
	}
	
	@Override
	public String getWebServiceHost() {
		return webServiceHost;
	}

	@Override
	public void setWebServiceHost(final String webServiceHost) {
		this.webServiceHost = webServiceHost;
	}
	@Override
	public String getHostname() {
		return hostname;
	}

	@Override
	public void setHostname(final String hostname) {
		this.hostname = hostname;
	}
	
	@Override
	public String getIpAddress() {
		return ipAddress;
	}

	@Override
	public void setIpAddress(final String ipAddress) {
		this.ipAddress = ipAddress;
	}

	protected String getProcessOutput(final Process process) {
		try {
			// Reads standard output to end of stream, so it waits until the process closes it; a
			// read failure yields an empty string.
			return IOUtils.toString(process.getInputStream());
		} catch (IOException e) {
			Log.w(TAG, "Failed reading process output", e);
			return "";
		}
	}
	
	
}
